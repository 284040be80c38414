/*
 * Shows a list of place names passed in the arguments, and a tap reports the matching id and name
 * to the host through ISelectedPlace. The id and name arrays are parallel: index i of one belongs
 * to index i of the other.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import ru.galvoro.harmony.utils.DataManager;

public class PlaceDialog extends DialogFragment {
    ISelectedPlace mCallback;
    Activity mActivity;

    int[] place_ids = new int[0];
    String[] place_names = new String[0];

    public interface ISelectedPlace {
        void onSelectedPlace(Integer place_id, String name);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // A host that does not implement ISelectedPlace fails with ClassCastException on attach.
        mCallback = (ISelectedPlace) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        place_ids = getArguments().getIntArray(DataManager.ID);
        place_names = getArguments().getStringArray(DataManager.NAME);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle("Выберите место")
                .setItems(place_names, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes both arrays, e.g. the second row reports place_ids[1] with
                        // place_names[1].
                        mCallback.onSelectedPlace(place_ids[which],place_names[which]);
                    }
                });
        return builder.create();
    }
}
