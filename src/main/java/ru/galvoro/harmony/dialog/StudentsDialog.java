/*
 * Shows a menu of actions for one student, whose id and name come from the arguments. Each entry
 * starts a different activity and passes the student id to it. Two of the entries also pass the
 * name, and the history entry passes a fixed account value.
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

import ru.galvoro.harmony.activity.AccountHistoryActivity;
import ru.galvoro.harmony.activity.EducServicesActivity;
import ru.galvoro.harmony.activity.FoodComplexActivity;
import ru.galvoro.harmony.utils.DataManager;

public class StudentsDialog extends DialogFragment {
    Activity mActivity;

    SharedPreferences sPref;

    int user_id, student_id;
    String token, name;

    String[] itemsMenu = new String[]{
            "Управление комплексами",
            "Список курсов",
            "История операций"
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        sPref = mActivity.getSharedPreferences(DataManager.PREF_TAG, Context.MODE_PRIVATE);
        user_id = sPref.getInt(DataManager.AUTH_USER_ID, 0);
        token = sPref.getString(DataManager.AUTH_TOKEN, "");
        // Both values are only forwarded to the started activity.
        student_id = getArguments().getInt(DataManager.USER_ID);
        name = getArguments().getString(DataManager.NAME);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Выберите действие")
                .setItems(itemsMenu, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Dispatch matches on the label text rather than the position, so the
                        // entries can be reordered freely. Any change to a label in itemsMenu must
                        // be copied into the matching case, or that entry will do nothing.
                        switch (itemsMenu[which]) {
                            case "Управление комплексами": {
                                Intent intent = new Intent(mActivity, FoodComplexActivity.class);
                                intent.putExtra(DataManager.NAME, name);
                                intent.putExtra(DataManager.USER_ID, student_id);
                                startActivity(intent);
                                break;
                            }
                            case "История операций": {
                                Intent intent = new Intent(mActivity, AccountHistoryActivity.class);
                                // Passes a fixed 0 under ACCOUNT together with the student id; the
                                // name is not sent to this activity.
                                intent.putExtra(DataManager.ACCOUNT, 0);
                                intent.putExtra(DataManager.USER_ID, student_id);
                                startActivity(intent);
                                break;
                            }
                            case "Список курсов": {
                                Intent intent = new Intent(mActivity, EducServicesActivity.class);
                                intent.putExtra(DataManager.NAME, name);
                                intent.putExtra(DataManager.USER_ID, student_id);
                                startActivity(intent);
                                break;
                            }
                        }
                    }
                });
        return builder.create();
    }
}
