/*
 * Shows a list of date strings supplied by the caller and reports the tapped position back to the
 * host activity through ISelectedIndex.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.galvoro.harmony.utils.DataManager;

public class DateDialog extends DialogFragment {

    /**
     * Callback contract the host activity implements to receive the zero-based position of the
     * chosen date.
     */
    public interface ISelectedIndex
    {
        void onSelectedIndex(Integer selectedIndex);
    }
    ISelectedIndex mCallback;
    
    Activity mActivity;
    String dates[] = {};

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // The host must implement ISelectedIndex, or this cast throws ClassCastException when the
        // dialog attaches.
        mCallback = (ISelectedIndex) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must carry the string array under ARRAY. The reported index refers to this
        // array, so the caller maps it back to its own data.
        dates = getArguments().getStringArray(DataManager.ARRAY);

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Выберите дату")
                .setItems(dates, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mCallback.onSelectedIndex(i);
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
