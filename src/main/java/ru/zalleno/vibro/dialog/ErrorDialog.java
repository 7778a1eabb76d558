/*
 * Shows an error message passed in through the "content" argument, with Retry and Quit buttons.
 * The choice goes back to the target fragment through onActivityResult: 0 means retry and 1 means
 * quit. autoDismiss is off, so the button listener dismisses the dialog itself before notifying.
 * Back presses and outside touches are blocked, and the instance is retained across configuration
 * changes.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.fragments.LicenceFragment;

public class ErrorDialog extends BaseDialogFragment {

    private MaterialDialog.SingleButtonCallback buttonListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            // Needed because autoDismiss(false) is set in onCreateDialog; without it the dialog
            // would stay on screen after a choice.
            dialog.dismiss();
            switch (which) {
                case POSITIVE:
                    notifyTarget(0);
                    break;
                case NEGATIVE:
                    notifyTarget(1);
                    break;
            }
        }
    };

    /**
     * Gets instance of {@link ErrorDialog}.
     *
     * @return Returns instance of {@link ErrorDialog}.
     */
    public static ErrorDialog newInstance(String content) {
        ErrorDialog dialog = new ErrorDialog();

        final String contentKey = "content";

        Bundle arguments = new Bundle();
        arguments.putString(contentKey, content);
        dialog.setArguments(arguments);

        return dialog;
    }

    private void notifyTarget(int result) {
        // The cast requires the target, when present, to be a LicenceFragment; other fragment
        // types would fail here.
        LicenceFragment fragment = (LicenceFragment) getTargetFragment();
        if (fragment != null) {
            fragment.onActivityResult(getTargetRequestCode(), result, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.error))
                .content(getArguments().getString("content"))
                .positiveText(R.string.retry_button)
                .negativeText(R.string.quit_button)
                .autoDismiss(false)
                .onAny(buttonListener)
                .build();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Prevents the retained fragment from being dismissed when its view is torn down during a
        // configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
