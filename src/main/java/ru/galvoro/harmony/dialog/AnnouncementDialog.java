/*
 * Lets the user pick between news and announcements and swaps the matching fragment into the
 * host's nav_body container. The host must be a NavActivity, and its optional title view is
 * updated to the chosen label.
 */
package ru.galvoro.harmony.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import java.util.Objects;

import ru.galvoro.harmony.R;
import ru.galvoro.harmony.activity.NavActivity;
import ru.galvoro.harmony.fragment.AnnouncementFragment;
import ru.galvoro.harmony.fragment.NewsFragment;
import ru.galvoro.harmony.utils.DataManager;

public class AnnouncementDialog extends DialogFragment {

    Activity mActivity;

    /**
     * Order matters: the tapped index is passed on as ANNOUNCEMENT_SELECTION, so 0 means news and
     * 1 means announcements.
     */
    String ItemsAnnouncement[] = {
            "Новости",
            "Объявления"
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
                .setItems(ItemsAnnouncement, (dialogInterface, i) -> {

                    // A host that is not a NavActivity throws ClassCastException here on the first
                    // tap.
                    NavActivity navActivity = (NavActivity) mActivity;

                    if(navActivity.customTitle != null)
                        navActivity.customTitle.setText(ItemsAnnouncement[i]);

                    Bundle bundle = new Bundle();
                    bundle.putInt(DataManager.ANNOUNCEMENT_SELECTION, i);
                    AnnouncementFragment announcementFragment = new AnnouncementFragment();
                    announcementFragment.setArguments(bundle);
                    // Both fragments get the same arguments bundle, but only one is added, and the
                    // label test below decides which. For example, tapping index 1 replaces
                    // nav_body with the announcement fragment carrying selection 1.
                    NewsFragment newsFragment = new NewsFragment();
                    newsFragment.setArguments(bundle);
                    FragmentTransaction transaction = navActivity.getFragmentManager().beginTransaction();
                    if(Objects.equals(ItemsAnnouncement[i], "Новости"))
                        transaction.replace(R.id.nav_body, newsFragment);
                    else
                        transaction.replace(R.id.nav_body, announcementFragment);

                    transaction.commit();
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}
