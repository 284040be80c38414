/*
 * Binds cursor rows with student_id, student_name and class_name columns to account list items.
 * Each student's balance comes from a separately supplied list of Accounts, matched on student id.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.Accounts;

public class AccountsAdapter extends ResourceCursorAdapter {
    private int layout;

    List<Accounts> accounts;

    public AccountsAdapter(Context context, int layout, Cursor c, List<Accounts> accounts) {
        super(context, layout, c);
        this.layout = layout;

        this.accounts = accounts;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // получаем view на основе layout
        return inflater.inflate(layout, parent, false);
    }

    /**
     * Returns the adapter's cursor moved to that position, so callers read the row's columns from
     * it.
     */
    @Override
    public Cursor getItem(int position) {
        return (Cursor) super.getItem(position);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Columns are located by name, so the cursor's query must name them exactly student_id,
        // student_name and class_name.
        final int student_id_col = cursor.getColumnIndex("student_id");
        final int student_name_col = cursor.getColumnIndex("student_name");

        final int class_name_col = cursor.getColumnIndex("class_name");

        int student_id = cursor.getInt(student_id_col);
        String name = cursor.getString(student_name_col);
        String classname = cursor.getString(class_name_col);

        TextView textName = view.findViewById(R.id.textAccountName);
        TextView textClass = view.findViewById(R.id.textAccountClass);
        TextView textBalance = view.findViewById(R.id.textAccountBalance);

        textName.setText(name);
        // Puts the account number and the class on two lines of the same view.
        textClass.setText("Лицевой счет №" + student_id + "\nУченик " + classname);

        // If accounts is null or has no entry for this student, the balance stays empty (a
        // recycled row keeps no other student's balance).
        textBalance.setText("");
        if (accounts != null) {
            // Every entry is checked; if more than one shares the student id, the last match's
            // balance is the one left in the view.
            for (int i = 0; i < accounts.size(); i++) {
                if (student_id == accounts.get(i).getStudent_id()) textBalance.setText(accounts.get(i).getBalance() + " руб.");
            }
        }
    }
}
