/*
 * Asks the user to rate the app. Rate and No thanks both store show_rate_dialog as false, and Rate
 * also opens the market page. Later leaves the preference as it is. Whichever button is pressed,
 * the host activity is then finished, so the dialog always ends its screen. The instance is
 * retained across configuration changes.
 */
package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.MarketUtils;
import ru.zalleno.vibro.util.PrefsHelper;

public class RateDialog extends BaseDialogFragment {

    public static RateDialog newInstance() {
        return new RateDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.rate_on_GP))
                .content(getString(R.string.rate_on_GP_dialog_content))
                .positiveText(R.string.rate)
                .negativeText(R.string.no_thanks)
                .neutralText(R.string.later)
                .onAny(dialogListener)
                .build();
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

    private MaterialDialog.SingleButtonCallback dialogListener = new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            switch (which) {
                case POSITIVE:
                    PrefsHelper.putBoolean2(getActivity(), "show_rate_dialog", false);
                    MarketUtils.openMarket(getActivity());
                    break;

                case NEGATIVE:
                    PrefsHelper.putBoolean2(getActivity(), "show_rate_dialog", false);
                    break;

                // The neutral Later button leaves show_rate_dialog unchanged.
                default:
                    break;
            }
            // Runs after every button, so the hosting activity closes whatever the user chose.
            getActivity().finish();
        }
    };
}
