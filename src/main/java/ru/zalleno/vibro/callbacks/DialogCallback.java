/*
 * Declares what a dialog host exposes: an enabled flag and a close notification.
 */
package ru.zalleno.vibro.callbacks;

import android.app.DialogFragment;

public interface DialogCallback {
    boolean isEnabled();

    void onDialogClosed(DialogFragment caller);
}
