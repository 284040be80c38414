/*
 * Feeds a list widget with one row per EducAccounts entry, showing a name, an account-number line
 * and a balance in rubles. The list given to the constructor is the only source of rows: getItem
 * reads from it by position, and getItemId turns a row into that entry's student id. getView
 * inflates layout_item_childs only when no recycled row is offered, and it caches the three text
 * views in a ViewHolder stored as the row's tag so later binds skip the lookups.
 */
package ru.galvoro.harmony.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.models.EducAccounts;

public class EducAccountsAdapter extends ArrayAdapter<EducAccounts> {
    Context context;
    private LayoutInflater mInflater;
    List<EducAccounts> studentsList;

    public EducAccountsAdapter(Context context,
                               List<EducAccounts> studentsList) {
        super(context, 0, studentsList);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.studentsList = studentsList;
    }

    @Override
    public EducAccounts getItem(int position) {
        return studentsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the data rather than the position, so an item-click callback gets the
        // student id directly; two entries with the same student id would report the same id.
        return getItem(position).getStudentId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_item_childs, parent, false);
            // The cast needs the layout's root to be a ConstraintLayout; any other root type
            // throws ClassCastException here.
            holder = ViewHolder.create((ConstraintLayout) convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EducAccounts item = getItem(position);

        // All three texts are rewritten on every bind, so nothing from a recycled row's previous
        // item is left; e.g. contract id 7 with balance 300 shows "Лицевой счет №7" and "300
        // руб.".
        holder.textAccountName.setText(item.getStudentName());
        holder.textAccountClass.setText("Лицевой счет №" + item.getContractId());
        holder.textAccountBalance.setText(item.getBalance() + " руб.");

        return convertView;
    }

    private static class ViewHolder {
        public final TextView textAccountName;
        public final TextView textAccountClass;
        public final TextView textAccountBalance;
        public final ConstraintLayout rootView;

        private ViewHolder(
                ConstraintLayout rootView,
                TextView textAccountName,
                TextView textAccountClass,
                TextView textAccountBalance
        ) {
            this.rootView = rootView;
            this.textAccountName = textAccountName;
            this.textAccountClass = textAccountClass;
            this.textAccountBalance = textAccountBalance;
        }

        public static ViewHolder create(ConstraintLayout rootView) {
            TextView textAccountName = rootView.findViewById(R.id.textAccountName);
            TextView textAccountClass = rootView.findViewById(R.id.textAccountClass);
            TextView textAccountBalance = rootView.findViewById(R.id.textAccountBalance);
            return new ViewHolder(rootView, textAccountName, textAccountClass, textAccountBalance);
        }
    }
}
