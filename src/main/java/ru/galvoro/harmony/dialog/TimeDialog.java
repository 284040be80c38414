/*
 * Shows a list of time names passed in the arguments, and a tap reports the matching id and name
 * to the host through ISelectedTime. The id and name arrays are parallel, so index i of one
 * belongs to index i of the other.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.galvoro.harmony.utils.DataManager;

public class TimeDialog extends DialogFragment {
    ISelectedTime mCallback;
    Activity mActivity;

    int[] time_ids = new int[0];
    String[] time_names = new String[0];

    public interface ISelectedTime {
        void onSelectedTime(Integer time_id, String name);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // A host that does not implement ISelectedTime fails with ClassCastException on attach.
        mCallback = (ISelectedTime) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        time_ids = getArguments().getIntArray(DataManager.ID);
        time_names = getArguments().getStringArray(DataManager.NAME);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Выберите время")
                .setItems(time_names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both arrays, e.g. the first row reports time_ids[0] with
                        // time_names[0].
                        mCallback.onSelectedTime(time_ids[which], time_names[which]);
                    }
                });
        return builder.create();
    }
}
