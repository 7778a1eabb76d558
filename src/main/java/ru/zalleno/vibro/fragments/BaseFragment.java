/*
 * Base for the app's fragments. It logs every lifecycle step through AppConfig.info, prefixed with
 * the subclass's getTitle(), and defers dialogs until the fragment is resumed. onDialogClosed
 * queues a DialogFragment, onResume shows every queued one under its class's simple name and
 * empties the queue, and onDestroy drops anything still waiting. The resumed flag, exposed as
 * isEnabled, is set in onResume and cleared in onSaveInstanceState.
 */
package ru.zalleno.vibro.fragments;

import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.AppConfig;
import ru.zalleno.vibro.callbacks.DialogCallback;
import ru.zalleno.vibro.callbacks.TitleProvider;

/**
 * Базовый класс для фрагментов
 */
public abstract class BaseFragment extends Fragment implements DialogCallback, TitleProvider {

    //диалоги, ожидающие показа в onResume()
    private ArrayList<DialogFragment> dialogQueue = new ArrayList<>();

    //true между onResume() и onSaveInstanceState()
    protected boolean resumed = false;

    @Override
    public boolean isEnabled() {
        return resumed;
    }

    protected App getApp() {
        return App.getInstance();
    }

    @Override
    public void onDialogClosed(DialogFragment dialog) {
        // The dialog is not shown here but waits for the next onResume, since showing a
        // DialogFragment after state has been saved throws IllegalStateException.
        dialogQueue.add(dialog);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        AppConfig.info(getTitle() + " onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig.info(getTitle() + " onCreateView()");
        // Returns no view; subclasses call this for the log line and inflate their own layout.
        return null;
    }

    @Override
    public void onDestroy() {
        AppConfig.info(getTitle() + " onDestroy()");
        dialogQueue.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppConfig.info(getTitle() + " onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        AppConfig.info(getTitle() + " onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.info(getTitle() + " onResume()");
        resumed = true;
        // Runs after super.onResume, so the fragment manager accepts the show transactions. The
        // queue is cleared only after every entry has been shown.
        for (int i = 0; i < dialogQueue.size(); i++) {
            DialogFragment df = dialogQueue.get(i);
            df.show(getFragmentManager(), df.getClass().getSimpleName());
        }
        dialogQueue.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppConfig.info(getTitle() + " onSaveInstanceState()");
        resumed = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        AppConfig.info(getTitle() + " onStop()");
        super.onStop();
    }
}
