/*
 * Offers two schedule views and opens ScheduleActivity for the lesson id given in the arguments.
 * The activity also receives the index of the chosen view.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ru.galvoro.harmony.activity.ScheduleActivity;
import ru.galvoro.harmony.utils.DataManager;

public class ScheduleDialog extends DialogFragment {
    Activity mActivity;

    int lesson;

    String[] ItemsSchedule = {"Расписание учителя", "Занятость кабинета"};

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reads 0 when the argument is absent.
        lesson = getArguments().getInt(DataManager.ID);
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Выбор")
                .setItems(ItemsSchedule, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mActivity, ScheduleActivity.class);
                        intent.putExtra(DataManager.ID, lesson);
                        // The index is passed instead of the label: 0 for the first entry and 1
                        // for the second.
                        intent.putExtra(DataManager.ID_2, which);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }
}
