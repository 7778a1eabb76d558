/*
 * Checks the history screen and the store behind it. Entries written through LogStore.log are read
 * back newest first, with a blank line between them. The log menu item opens
 * CustomFragmentLoaderActivity with LogFragment as its "fragment" extra, and the clean action
 * empties both the view and the stored log. A second test uses 1000-character entries to show that
 * a third entry pushes out the oldest.
 */
package ru.zalleno.vibro.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.LogStore;
import ru.zalleno.vibro.activities.CustomFragmentLoaderActivity;
import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.pro.R;

public class LogFragmentTest extends AppTestCase {

    @Test
    public void theHistoryScreenShowsTheNewestFirstAndCleanEmptiesIt() {
        LogStore.log(app(), "first");
        LogStore.log(app(), "second");
        StartActivity start = startScreen();
        shadowOf(start).clickMenuItem(R.id.action_log);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // The start screen does not host the fragment. The next line builds the loader activity
        // from this same intent, so the fragment is created the way the app creates it.
        assertEquals(LogFragment.class, intent.getSerializableExtra("fragment"));

        CustomFragmentLoaderActivity activity = Robolectric.buildActivity(CustomFragmentLoaderActivity.class, intent).setup().get();
        assertEquals("History", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        TextView log = activity.findViewById(R.id.logTextView);
        // Logged in the order "first", "second", the entries come back reversed and joined by
        // "\n\n".
        assertEquals("second\n\nfirst", log.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.action_clean);
        assertEquals("", log.getText().toString());
        // The stored log is checked as well as the view, so clean must clear the store and not
        // only the text.
        assertEquals("", LogStore.getLog(app()));
    }

    @Test
    public void pastItsSizeTheHistoryDropsItsOldestEntry() {
        // Replacing the NUL chars of a new 1000-element char array gives 1000 'a's. The 'b' and
        // 'c' copies have the same length, and after the third entry only 'c' and 'b' remain.
        String a = new String(new char[1000]).replace('\0', 'a');
        LogStore.log(app(), a);
        LogStore.log(app(), a.replace('a', 'b'));
        assertEquals(a.replace('a', 'b') + "\n\n" + a, LogStore.getLog(app()));
        LogStore.log(app(), a.replace('a', 'c'));
        assertEquals(a.replace('a', 'c') + "\n\n" + a.replace('a', 'b'), LogStore.getLog(app()));
    }
}
