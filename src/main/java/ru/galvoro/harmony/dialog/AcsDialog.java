/*
 * Shows a fixed message listing requirements for a portrait photo, with a single positive button
 * that closes it.
 */
package ru.galvoro.harmony.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class AcsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog has no list items or input, and cancel on the positive button only dismisses
        // it; nothing is reported back to the caller.
        builder.setTitle("Рекомендации к фото:")
                .setMessage("- Портретное фото, сделанное на однотонном фоне\n" +
                        "- Отклонение головы не более 15° по вертикали и горизонтали\n" +
                        "- Фото без очков\n" +
                        "- Глаза открыты, взгляд направлен в камеру, рот закрыт")

                /**
                 * Ok button action
                 */
                .setPositiveButton("\u041e\u041a", (dialogInterface, whichButton) -> dialogInterface.cancel());

        // Create the AlertDialog object and return it
        return builder.create();
    }


}
