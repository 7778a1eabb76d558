/*
 * Shows a non-cancellable, indeterminate progress dialog with a text message taken from the
 * arguments. It has no buttons and ignores outside touches, so it stays up until the code that
 * showed it dismisses it. The instance is retained across configuration changes.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.MaterialDialog;

public class MessageDialog extends BaseDialogFragment {

    /**
     * Key shared by newInstance and onCreateDialog for the message text.
     */
    public static String contentKey = "content";

    /**
     * Gets new instance of {@link MessageDialog}.
     *
     * @return Returns new instance of {@link MessageDialog}.
     */
    public static MessageDialog newInstance(String content) {
        MessageDialog dialog = new MessageDialog();

        Bundle arguments = new Bundle();
        arguments.putString(contentKey, content);
        dialog.setArguments(arguments);

        return dialog;
    }
    /* Override methods. ******************************************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(getArguments().getString(contentKey))
                .progress(true, 0)
                .cancelable(false)
                .build();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps the view teardown on
        // rotation from closing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
