/*
 * Edits the app's default ringer profile using the shared layout and widget logic of
 * BaseModeDialog. On confirm it closes immediately and writes ring mode, volume range, Wi-Fi,
 * Bluetooth and enabled flag through updateDefaultMode.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

public class ModeDialog extends BaseModeDialog {

    /**
     * Gets instance of {@link ModeDialog}.
     *
     * @return Returns instance of {@link ModeDialog}.
     */
    public static ModeDialog newInstance(ContentValues values) {
        ModeDialog dialog = new ModeDialog();

        Bundle arguments = new Bundle();
        arguments.putParcelable("values", values);
        dialog.setArguments(arguments);

        return dialog;
    }
    /* Override methods. ******************************************************************************************************************/
    @Override
    protected void onConfirm(MaterialDialog dialog) {
        // No validation runs, so the dialog is dismissed before the values are saved.
        dialog.dismiss();

        int enable = enabledCheckBox.isChecked() ? 1 : 0;
        // The volume is "-1" when the range bar is disabled; otherwise each pin index gets 1 added
        // to match the tick start of 1, so indices 2 and 5 give "3-6".
        String volume = volumeRangeBar.isEnabled() ? ((volumeRangeBar.getLeftIndex() + 1) + "-"
                + (volumeRangeBar.getRightIndex() + 1)) : String.valueOf(-1);

        ContentValues newValues = new ContentValues();
        newValues.put("ring_mode", ringMode);
        newValues.put("volume", volume);
        newValues.put("wifi", getMode(wifiButton));
        newValues.put("bluetooth", getMode(bluetoothButton));
        newValues.put("enable", enable);

        getApp().getDatabase().updateDefaultMode(newValues);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }
}
