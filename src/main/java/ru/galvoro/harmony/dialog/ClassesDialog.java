/*
 * Presents the weekdays Monday to Saturday and opens a ScheduleFragment for the chosen day in the
 * host NavActivity's nav_body container. It also shows the day name in the custom title when that
 * view is present.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.fragment.ScheduleFragment;
import ru.galvoro.harmony.utils.DataManager;

public class ClassesDialog extends DialogFragment {

    Activity mActivity;

    /**
     * Six entries, so the index passed on ranges from 0 for Monday to 5 for Saturday; there is no
     * Sunday.
     */
    String ItemsWeekDay[] = {
            "Понедельник",
            "Вторник",
            "Среда",
            "Четверг",
            "Пятница",
            "Суббота",
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Выберите класс")
                .setItems(ItemsWeekDay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The host must be a NavActivity, otherwise this cast throws when an item
                        // is tapped.
                        NavActivity navActivity = (NavActivity) mActivity;

                        if(navActivity.customTitle != null)
                            navActivity.customTitle.setText(ItemsWeekDay[i]);

                        Bundle bundle = new Bundle();
                        // ScheduleFragment reads the day from SCHEDULE_SELECTION; tapping the
                        // fourth entry, Thursday, stores 3.
                        bundle.putInt(DataManager.SCHEDULE_SELECTION, i);
                        ScheduleFragment fragment = new ScheduleFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = navActivity.getFragmentManager().beginTransaction();
                        transaction.replace(R.id.nav_body, fragment);
                        // commit schedules the swap, and nav_body's previous fragment is replaced
                        // without a back-stack entry.
                        transaction.commit();
                    }
                });



        // Create the AlertDialog object and return it
        return builder.create();
    }

}
