/*
 * Shows the text kept by LogStore in one TextView and lets the user clear it. The log is read once
 * when the view is built, so entries added while it is on screen appear only after the view is
 * rebuilt. The clean action empties both the store and the view, and the home action goes back.
 */
package ru.zalleno.vibro.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.zalleno.vibro.LogStore;
import ru.zalleno.vibro.callbacks.MessageCallback;
import ru.zalleno.vibro.pro.R;

public class LogFragment extends BaseFragment {

    private TextView logView;

    @Override
    public String getTitle() {
        return "LogFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the instance survives configuration changes. The view is still rebuilt each
        // time, which reloads the log.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_log_fragment, menu);
    }

    private void setActivityTitle(String text) {
        // The title goes through the host only when it implements MessageCallback; other hosts
        // keep their own title.
        if (getActivity() instanceof MessageCallback)
            ((MessageCallback) getActivity()).onMessage(text);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        setActivityTitle(getString(R.string.log));

        View rootView = inflater.inflate(
                R.layout.log_fragment, container, false);
        logView = (TextView) rootView.findViewById(R.id.logTextView);
        logView.setText(LogStore.getLog(getActivity()));
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isConsumed = true;

        switch (item.getItemId()) {
            case R.id.action_clean:
                LogStore.clearLog(getActivity());
                logView.setText("");
                break;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                // Unknown items return false so the activity or other fragments can handle them.
                isConsumed = false;
                break;
        }

        return isConsumed;
    }
}
