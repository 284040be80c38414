/*
 * Shows a list of account actions for one student and turns the chosen entry into an activity
 * launch or a change of the stored selected student. The fragment arguments supply the account,
 * student id, class id and class name. onAttach must run first, because onCreateDialog reads
 * preferences through the saved activity. The menu is built when the dialog is created, and the
 * click listener looks entries up by their text, so the two optional entries can shift positions
 * without breaking the others.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;

import ru.galvoro.harmony.activity.AccountHistoryActivity;
import ru.galvoro.harmony.activity.BrowserActivity;
import ru.galvoro.harmony.activity.EducServicesActivity;
import ru.galvoro.harmony.utils.DBHelper;
import ru.galvoro.harmony.utils.DataManager;

public class AccountDialog extends DialogFragment {

    SharedPreferences sPref;
    SharedPreferences.Editor editor;
    Activity mActivity;
    /**
     * Labels in display order; the click listener maps a tapped index back to its label through
     * this list.
     */
    ArrayList<String> ItemsMenu = new ArrayList<>();
    int account;
    int student_id;
    int class_id;
    String classname;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        editor = sPref.edit();
        // Missing arguments fall back to 0 or an empty string, and account 0 is what enables the
        // two optional entries below.
        account = getArguments().getInt(DataManager.ACCOUNT,0);
        student_id = getArguments().getInt(DataManager.USER_ID,0);
        class_id = getArguments().getInt(DataManager.CLASS_ID,0);
        classname = getArguments().getString(DataManager.NAME,"");

        // The student-selection entry appears only for account 0, and only when this student is
        // not already the one stored in preferences. Example: stored child 7, student_id 7 and
        // account 0 give the list courses, card, other, history, so index 0 means the courses
        // entry.
        if(sPref.getInt(DataManager.AUTH_SELECT_CHILD,0) != student_id && account == 0) ItemsMenu.add("Выбрать ученика");
        if(account == 0) ItemsMenu.add("Мои курсы");

        ItemsMenu.add("Пополнить банковской картой");
        ItemsMenu.addAll(Arrays.asList("Другие способы пополнения","История операций"));
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Выберите действие")
                .setItems(ItemsMenu.toArray(new String[]{}), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent;
                        switch (ItemsMenu.get(i)) {
                            case "Пополнить банковской картой":
                                intent = new Intent(mActivity, BrowserActivity.class);
                                // With student_id 42 and account 1 this yields API_URL +
                                // "account/deposit?v=" + API_VERSION + "&student_id=42&account=1",
                                // which is opened in the in-app browser.
                                intent.putExtra(DataManager.URL_BROWSER, DataManager.API_URL+"account/deposit?v=" + DataManager.API_VERSION+"&student_id="+student_id+"&account="+account);
                                startActivity(intent);
                                break;
                            case "Другие способы пополнения":
                                intent = new Intent(mActivity, BrowserActivity.class);
                                // Same query parameters as the card top-up; only the path differs.
                                intent.putExtra(DataManager.URL_BROWSER, DataManager.API_URL+"account/other?v=" + DataManager.API_VERSION+"&student_id="+student_id+"&account="+account);
                                startActivity(intent);
                                break;
                            case "История операций":
                                intent = new Intent(mActivity, AccountHistoryActivity.class);
                                intent.putExtra(DataManager.ACCOUNT,account);
                                intent.putExtra(DataManager.USER_ID,student_id);

                                startActivity(intent);
                                break;
                            case "Выбрать ученика":
                                // Stores the student, with their class name and class id, as the
                                // current selection; apply writes them asynchronously.
                                editor.putInt(DataManager.AUTH_SELECT_CHILD,student_id);
                                editor.putString(DataManager.AUTH_CLASSNAME,classname);
                                editor.putInt(DataManager.AUTH_CLASSID,class_id);
                                editor.apply();

                                DBHelper dbHelper = new DBHelper(mActivity);
                                // Deletes every row of the schedule table, so no schedule rows
                                // saved while another student was selected remain.
                                dbHelper.getWritableDatabase().delete("schedule",null,null);
                                dbHelper.close();
                                break;
                            case "Мои курсы":
                                intent = new Intent(mActivity, EducServicesActivity.class);
                                intent.putExtra(DataManager.USER_ID,student_id);
                                startActivity(intent);
                        }
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
