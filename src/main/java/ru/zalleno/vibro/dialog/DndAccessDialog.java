package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.fragments.BaseFragment;

public class DndAccessDialog extends BaseDialogFragment {

    private com.afollestad.materialdialogs.f.j positiveListener = new com.afollestad.materialdialogs.f.j() {
        @Override
        public void a(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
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
        com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(getActivity())
                .a(R.string.do_not_disturb_access)
                .d(android.R.string.cancel)
                .b(android.R.string.ok)
                .b(positiveListener)
                .b();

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
