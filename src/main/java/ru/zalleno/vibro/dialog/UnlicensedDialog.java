/*
 * Shows a modal dialog that cannot be cancelled. Its message comes from the "content" argument,
 * and its three buttons either report a result code to the target fragment or open this app's
 * store page. The choice travels from licenseCallback to notifyTarget, which calls the target's
 * onActivityResult directly with the target request code. The instance is retained across
 * configuration changes, and onDestroyView keeps the retained dialog from being dismissed when its
 * view is torn down.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.vibro.fragments.LicenceFragment;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.MarketUtils;

/**
 * Вызывается, если лицензии нет или ошибка проверки
 */
public class UnlicensedDialog extends BaseDialogFragment {

    /**
     * Maps the pressed button to an action. Two buttons close the dialog and pass code 0 or 1 on;
     * the third leaves the dialog open and launches the store.
     */
    private MaterialDialog.SingleButtonCallback licenseCallback = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            switch (which) {
                case POSITIVE:
                    dialog.dismiss();
                    notifyTarget(0);
                    break;
                case NEGATIVE:
                    dialog.dismiss();
                    notifyTarget(1);
                    break;
                case NEUTRAL:
                    // The store page is tried first through the market scheme. If no activity
                    // handles it, the ActivityNotFoundException falls back to the web URL with the
                    // same package id.
                    MarketUtils.openMarket(getActivity());
                    break;
            }
        }
    };

    /**
     * Передаёт выбор целевому фрагменту: 0 — повторить, 1 — выйти
     */
    private void notifyTarget(int resultCode) {
        // The target must be a LicenceFragment or unset. With no target, the choice is dropped
        // after the dialog has closed.
        LicenceFragment targetFragment = (LicenceFragment) getTargetFragment();
        if (targetFragment != null) {
            targetFragment.onActivityResult(getTargetRequestCode(), resultCode, null);
        }
    }

    /**
     * Stores the message under "content", the key onCreateDialog reads without a null check, so
     * the dialog has to be created here rather than with the plain constructor.
     */
    public static UnlicensedDialog newInstance(String message) {
        UnlicensedDialog unlicensedDialog = new UnlicensedDialog();
        Bundle arguments = new Bundle();
        arguments.putString("content", message);
        unlicensedDialog.setArguments(arguments);
        return unlicensedDialog;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.unlicensed_dialog_title))
                .content(getArguments().getString("content"))
                .positiveText(R.string.retry_button)
                .negativeText(R.string.quit_button)
                .neutralText(R.string.download_button)
                .autoDismiss(false)
                .onAny(licenseCallback)
                .build();
        // Neither an outside touch nor the back key closes the dialog, so the user has to press
        // one of its buttons.
        materialDialog.setCanceledOnTouchOutside(false);
        materialDialog.setCancelable(false);
        return materialDialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message before super.onDestroyView keeps the retained dialog from
        // being dismissed when its view is destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
