/*
 * Shows two actions for one educational service, the student lists and attendance tracking, and
 * starts the matching activity with the service id as its ID extra.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import ru.galvoro.harmony.activity.EducCurriculumActivity;
import ru.galvoro.harmony.activity.EducStudentsActivity;
import ru.galvoro.harmony.utils.DataManager;

public class EducServiceDialog extends DialogFragment {

	Activity mActivity;

    /**
     * Read from the arguments in onCreateDialog and captured by the click listener, so both
     * activities receive the same id.
     */
    int service_id;

	String itemsMenu[] = {
			"Списки учеников",
			"Учет посещаемости"
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getInt without a default yields 0 when the ID key is absent; the arguments bundle itself
        // must be set before the dialog is shown.
        service_id = getArguments().getInt(DataManager.ID);

		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Выберите действие")
				.setItems(itemsMenu, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
					    // Dispatches on the label rather than the index, so the case labels must
					    // match the strings in itemsMenu exactly, or the tap does nothing.
					    switch (itemsMenu[i]) {
                            case "Списки учеников": {
                                final Intent intent = new Intent(mActivity, EducStudentsActivity.class);
                                intent.putExtra(DataManager.ID, service_id);
                                startActivity(intent);
                                break;
                            }

                            case "Учет посещаемости": {
                                final Intent intent = new Intent(mActivity, EducCurriculumActivity.class);
                                intent.putExtra(DataManager.ID, service_id);
                                startActivity(intent);
                                break;
                            }
                        }
					}
				});

		// Create the AlertDialog object and return it
		return builder.create();
	}

}
