/*
 * Asks the user to grant do-not-disturb access. Pressing OK reports result code 1 to the target
 * fragment and its request code; Cancel reports nothing. The dialog cannot be dismissed by back or
 * outside touches, so one of the two buttons must be used. The instance is retained across
 * configuration changes.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.fragments.BaseFragment;

public class DndAccessDialog extends BaseDialogFragment {

    private MaterialDialog.SingleButtonCallback positiveListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            // Only POSITIVE is acted on; NEGATIVE falls through without notifying the target.
            switch (which) {
                case POSITIVE:
                    notifyTarget(1);
                    break;
            }
        }
    };

    private void notifyTarget(int result) {
        // The cast requires the target, when set, to be a BaseFragment; a missing target is
        // skipped.
        BaseFragment fragment = (BaseFragment) getTargetFragment();
        if (fragment != null) {
            fragment.onActivityResult(getTargetRequestCode(), result, null);
        }
    }

    public static DndAccessDialog newInstance() {
        return new DndAccessDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .content(R.string.do_not_disturb_access)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .onAny(positiveListener)
                .build();

        // Both calls block dismissal by outside touch and back press, forcing a button choice.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, clearing the dismiss message keeps a configuration change from
        // dismissing this dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
