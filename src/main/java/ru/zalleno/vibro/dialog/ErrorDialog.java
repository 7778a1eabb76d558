package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.fragments.LicenceFragment;

public class ErrorDialog extends BaseDialogFragment {

    private com.afollestad.materialdialogs.f.j buttonListener = new com.afollestad.materialdialogs.f.j() {
        @Override
        public void a(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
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
        com.afollestad.materialdialogs.f dialog = new com.afollestad.materialdialogs.f.a_2(getActivity())
                .a(getString(R.string.error))
                .b(getArguments().getString("content"))
                .b(R.string.retry_button)
                .d(R.string.quit_button)
                .b(false)
                .b(buttonListener)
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
