/*
 * About screen that shows the version name and offers three buttons: open the market page, write a
 * feedback email, or email the app log as the message body. The screen title goes to the host
 * through MessageCallback, and the home button becomes the activity's back press. Both emails
 * share the mailto address and a subject built from the app name and version. Only the log email
 * adds text, read whole from App.getLogFilePath().
 */
package ru.zalleno.vibro.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.callbacks.MessageCallback;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.AppUtils;
import ru.zalleno.vibro.util.MarketUtils;

/**
 * Описание приложения и обратная связь
 */
public class AboutFragment extends BaseFragment {

    /**
     * One listener serves all three buttons, dispatching on the view id; ids not listed are
     * ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rateOnGooglePlayButton:
                    MarketUtils.openMarket(getActivity());
                    break;
                case R.id.feedbackButton:
                    sendFeedbackEmail();
                    break;
                case R.id.sendLogButton:
                    sendLogEmail();
                    break;
            }
        }
    };

    private void setActivityTitle(String title) {
        // Only hosts that implement MessageCallback receive the title; others leave their title
        // unchanged.
        if (getActivity() instanceof MessageCallback) {
            ((MessageCallback) getActivity()).onMessage(title);
        }
    }

    private void sendFeedbackEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        // The subject is the app name, then " app feedback (", the version name and a closing
        // parenthesis.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " app feedback (" + AppUtils.getAppVersionName(getActivity()) + ")");
        try {
            // The chooser lets the user pick the mail app. If nothing can take the intent, a short
            // toast is shown instead of the exception propagating.
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed", Toast.LENGTH_SHORT).show();
        }
    }

    private void sendLogEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("text/plain");
        emailIntent.setData(Uri.parse("mailto:support@mail.example"));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " app feedback (" + AppUtils.getAppVersionName(getActivity()) + ")");
        // The whole log goes in as plain message text, not as an attachment.
        emailIntent.putExtra(Intent.EXTRA_TEXT, readLogFile());
        try {
            startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed", Toast.LENGTH_SHORT).show();
        }
    }

    private String readLogFile() {
        File file = new File(App.getLogFilePath());
        // The buffer is sized from the file length. A missing file has length 0, and its
        // FileNotFoundException is caught, so an empty string comes back.
        byte[] bytes = new byte[(int) file.length()];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fis.read(bytes);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether opening or reading failed; closeQuietly
            // accepts the null left by a failed open.
            closeQuietly(fis);
        }

        // The bytes are decoded with the platform default charset.
        return new String(bytes);
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    @Override
    public String getTitle() {
        // This name prefixes BaseFragment's lifecycle log lines.
        return "AboutFragment";
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call only logs and returns null; the real view is inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        setActivityTitle(getString(R.string.about));

        View v = inflater.inflate(R.layout.about_fragment, container, false);
        v.findViewById(R.id.feedbackButton).setOnClickListener(clickListener);
        v.findViewById(R.id.rateOnGooglePlayButton).setOnClickListener(clickListener);
        v.findViewById(R.id.sendLogButton).setOnClickListener(clickListener);

        TextView textView = (TextView) v.findViewById(R.id.programm_version_tv);
        textView.setText(getString(R.string.version) + " " + AppUtils.getAppVersionName(getActivity()));

        // Needed so that onOptionsItemSelected receives the toolbar's home item.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
