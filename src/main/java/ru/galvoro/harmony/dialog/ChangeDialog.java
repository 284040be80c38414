/*
 * Offers two views of changes, the user's own or all of them, and replaces the host NavActivity's
 * nav_body content with a ChangesFragment told which one was chosen. The chosen label also becomes
 * the custom title when that view exists.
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
import ru.galvoro.harmony.fragment.ChangesFragment;
import ru.galvoro.harmony.utils.DataManager;

public class ChangeDialog extends DialogFragment {

    Activity mActivity;

    /**
     * The position of each label is the value stored as CHANGES_SELECTION: 0 for own changes, 1
     * for all.
     */
    String ItemsChanges[] = {
            "Мои изменения",
            "Все изменения"
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle("Выберите")
                .setItems(ItemsChanges, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Requires the attached activity to be a NavActivity; any other host fails
                        // this cast.
                        NavActivity navActivity = (NavActivity) mActivity;

                        if(navActivity.customTitle != null)
                            navActivity.customTitle.setText(ItemsChanges[i]);

                        Bundle bundle = new Bundle();
                        bundle.putInt(DataManager.CHANGES_SELECTION, i);
                        ChangesFragment fragment = new ChangesFragment();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = navActivity.getFragmentManager().beginTransaction();
                        // replace removes whatever fragment nav_body holds, and the transaction is
                        // not added to the back stack.
                        transaction.replace(R.id.nav_body, fragment);
                        transaction.commit();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
