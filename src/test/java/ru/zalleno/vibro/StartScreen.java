/*
 * Starts StartActivity in Robolectric, with AsyncTasks run inline and the main looper drained. It
 * then prints the title, the default mode, one line per project and any MaterialDialog still
 * showing. Views are read straight from the activity and from adapter rows, and icons are named
 * from the resource each drawable was made from.
 */
package ru.zalleno.vibro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.pro.R;

/**
 * The README's start command, not a test: Robolectric is the phone. It starts the app at its launcher
 * activity and prints what the start screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() {
        // This class does not extend AppTestCase, so it makes background tasks run at once by
        // itself.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((TextView) activity.findViewById(R.id.textView)).getText());
        System.out.println("Default mode " + describe(activity.findViewById(R.id.defaultButton)));
        ListView list = activity.findViewById(R.id.projectsListView);
        // Each row is built fresh by the adapter, with no recycled view. Items that the ListView
        // has not laid out are still printed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder days = new StringBuilder();
            ViewGroup weeks = row.findViewById(R.id.weeksLayout);
            for (int d = 0; d < weeks.getChildCount(); d++) {
                ToggleButton day = (ToggleButton) weeks.getChildAt(d);
                // Only checked day buttons add their on-text and a space, so days is empty or ends
                // with a space.
                days.append(day.isChecked() ? day.getTextOn() + " " : "");
            }
            System.out.println(((TextView) row.findViewById(R.id.projectNameTextView)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.timeTextView)).getText() + "  " + days + describe(row));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof MaterialDialog && dialog.isShowing()) {
            MaterialDialog shown = (MaterialDialog) dialog;
            System.out.println("[Dialog] " + shown.getTitleView().getText() + ": " + shown.getContentView().getText());
        }
    }

    private static String describe(View row) {
        // The default button and a project row both hold these ids, so one describer serves both.
        // With no icon visible it gives "[enabled]" or "[disabled]".
        return "[" + (((CheckBox) row.findViewById(R.id.enabledCheckBox)).isChecked() ? "enabled" : "disabled")
                + "," + icon(row, R.id.iconImageView) + icon(row, R.id.wifiIndicator) + icon(row, R.id.bluetoothIndicator) + "]";
    }

    private static String icon(View row, int id) {
        ImageView image = row.findViewById(id);
        // A hidden ImageView, or one without a drawable, adds nothing to the description.
        if (image.getVisibility() != View.VISIBLE || image.getDrawable() == null) {
            return "";
        }
        // getCreatedFromResId gives the resource the drawable came from. The entry name loses
        // "ic_" and "_icon", so an entry "ic_wifi_icon" would print " wifi".
        int resId = shadowOf(image.getDrawable()).getCreatedFromResId();
        return " " + image.getResources().getResourceEntryName(resId).replace("ic_", "").replace("_icon", "");
    }
}
