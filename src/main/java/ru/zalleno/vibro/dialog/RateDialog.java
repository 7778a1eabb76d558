package ru.zalleno.vibro.dialog;

import android.app.Dialog;
import android.os.Bundle;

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
        return new com.afollestad.materialdialogs.f.a_2(getActivity())
                .a(getString(R.string.rate_on_GP))
                .b(getString(R.string.rate_on_GP_dialog_content))
                .b(R.string.rate)
                .d(R.string.no_thanks)
                .c(R.string.later)
                .b(dialogListener)
                .b();
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    private com.afollestad.materialdialogs.f.j dialogListener = new com.afollestad.materialdialogs.f.j() {
        @Override
        public void a(com.afollestad.materialdialogs.f dialog, com.afollestad.materialdialogs.b_2 which) {
            switch (which) {
                case POSITIVE:
                    PrefsHelper.saveBoolean(getActivity(), "show_rate_dialog", false);
                    MarketUtils.openMarket(getActivity());
                    break;

                case NEGATIVE:
                    PrefsHelper.saveBoolean(getActivity(), "show_rate_dialog", false);
                    break;

                default:
                    break;
            }
            getActivity().finish();
        }
    };
}
