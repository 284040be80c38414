/*
 * Shows the six weekdays from Monday to Saturday. Choosing one sets the shared NavActivity title
 * to the day's name and replaces the nav body with a ScheduleFragment for that day. The day
 * reaches the fragment as an index under SCHEDULE_SELECTION.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.fragment.ScheduleFragment;
import ru.galvoro.harmony.utils.DataManager;

public class WeekDayDialog extends DialogFragment {
    Activity mActivity;

    String[] ItemsWeekDay = new String[]{
            "Понедельник",
            "Вторник",
            "Среда",
            "Четверг",
            "Пятница",
            "Суббота"
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Выберите день недели")
                .setItems(ItemsWeekDay, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast requires the host to be a NavActivity, and any other host fails
                        // here with ClassCastException.
                        NavActivity nav = (NavActivity) mActivity;
                        // customTitle is a static field on NavActivity and may not be set yet, so
                        // the title is updated only when it exists.
                        if (NavActivity.customTitle != null) {
                            NavActivity.customTitle.setText(ItemsWeekDay[which]);
                        }
                        Bundle bundle = new Bundle();
                        // The index is zero-based, from 0 for Monday to 5 for Saturday.
                        bundle.putInt(DataManager.SCHEDULE_SELECTION, which);
                        ScheduleFragment scheduleFragment = new ScheduleFragment();
                        scheduleFragment.setArguments(bundle);
                        FragmentManager fm = mActivity.getFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.replace(R.id.nav_body, scheduleFragment);
                        // Whatever fragment is in nav_body is replaced, so each choice shows
                        // exactly one schedule.
                        ft.commit();
                    }
                });
        return builder.create();
    }
}
