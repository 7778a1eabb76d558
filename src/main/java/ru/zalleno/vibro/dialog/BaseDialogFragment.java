/*
 * Keeps a dialog from showing when its target fragment implements DialogCallback and reports
 * itself disabled. In that case it calls the target's onDialogClosed right away. It also logs each
 * creation and gives subclasses typed access to the application object.
 */
package ru.zalleno.vibro.dialog;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.AppConfig;
import ru.zalleno.vibro.callbacks.DialogCallback;

public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Gets application instance.
     *
     * @return Returns application instance.
     */
    protected App getApp() {
        // Valid only while the fragment is attached, because getActivity() is dereferenced
        // directly; the cast assumes the manifest's application class is App.
        return (App) getActivity().getApplication();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppConfig.log("DialogFragment onCreate");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // When the target is a DialogCallback whose isEnabled() is false, the dialog is never
        // added to the manager; the target is told it closed so it can continue as if the user had
        // dismissed it. A null or non-callback target always shows.
        Fragment fragment = getTargetFragment();
        if (fragment instanceof DialogCallback) {
            DialogCallback callback = (DialogCallback) fragment;

            if (callback.isEnabled()) {
                super.show(manager, tag);
            } else {
                callback.onDialogClosed(this);
            }

        } else {
            super.show(manager, tag);
        }
    }
}
