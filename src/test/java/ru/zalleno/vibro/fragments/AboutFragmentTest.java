/*
 * Tests the About screen reached through the start screen's menu. They check its title and
 * version, and the feedback and send-log buttons that each wrap a SENDTO mailto intent in a
 * chooser. They also check that the rate button falls back from the market scheme to the web page.
 */
package ru.zalleno.vibro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.activities.AboutActivity;
import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.service.ServiceStarter;

public class AboutFragmentTest extends AppTestCase {

    /**
     * The web store page for the app's package, which is the fallback when nothing handles the
     * market scheme.
     */
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=ru.zalleno.vibro.pro";

    /**
     * clickMenuItem only records the intent the menu starts, so AboutActivity is built from that
     * intent.
     */
    private static AboutActivity openAbout() {
        StartActivity start = startScreen();
        shadowOf(start).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    /**
     * Checks shared by both mail buttons. It returns the inner mail intent so a caller can check
     * more extras.
     */
    private static Intent mailAsked(AboutActivity activity, int button) {
        activity.findViewById(button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Program app feedback (1.0)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    @Test
    public void aboutShowsTheVersionAndAsksForAMailAppForFeedback() {
        AboutActivity activity = openAbout();
        assertEquals("About", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.programm_version_tv)).getText().toString());
        mailAsked(activity, R.id.feedbackButton);
    }

    @Test
    public void sendLogMailsTheLinesTheServicesLogged() {
        // Running the service makes it log "onHandleIntent()", so the log has a VibroService line
        // to mail.
        ServiceStarter.startVibroService(app());
        runVibroService();
        AboutActivity activity = openAbout();
        String text = mailAsked(activity, R.id.sendLogButton).getStringExtra(Intent.EXTRA_TEXT);
        // The text must contain that line in the formatter's "I/Name(thread): message" layout.
        assertTrue(text, text.matches("(?s).*I/VibroService\\([^)]*\\): onHandleIntent\\(\\)\n.*"));
    }

    @Test
    public void rateOpensTheStorePageByTheMarketSchemeElseOnTheWeb() {
        AboutActivity activity = openAbout();
        activity.findViewById(R.id.rateOnGooglePlayButton).performClick();
        // By default Robolectric starts an intent without resolving it, so the market URI goes
        // through.
        assertEquals("market://details?id=ru.zalleno.vibro.pro", shadowOf(activity).getNextStartedActivity().getDataString());

        // From here on, startActivity throws ActivityNotFoundException for unresolved intents. The
        // market intent now fails, and the web intent succeeds because a browser is registered for
        // it.
        shadowOf(app()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE)), browser);
        activity.findViewById(R.id.rateOnGooglePlayButton).performClick();
        assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
