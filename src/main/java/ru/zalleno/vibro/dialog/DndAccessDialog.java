package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.fragments.BaseFragment;

public class DndAccessDialog extends BaseDialogFragment {

    private com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback positiveListener = new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(com.afollestad.materialdialogs.MaterialDialog dialog, com.afollestad.materialdialogs.DialogAction which) {
            switch (which) {
                case POSITIVE:
                    notifyTarget(1);
                    break;
            }
        }
    };

    private void notifyTarget(int result) {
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
        com.afollestad.materialdialogs.MaterialDialog dialog = new com.afollestad.materialdialogs.MaterialDialog.Builder(getActivity())
                .content(R.string.do_not_disturb_access)
                .negativeText(android.R.string.cancel)
                .positiveText(android.R.string.ok)
                .onAny(positiveListener)
                .build();

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
