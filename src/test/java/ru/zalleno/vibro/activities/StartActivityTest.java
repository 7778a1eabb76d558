/*
 * Robolectric tests of the start screen. They cover the title, the three starting projects and the
 * enabled default mode. They also cover the READ_PHONE_STATE request, which stops once the
 * permission is granted. Finally they cover the rate dialog that back raises, whose three answers
 * leave "show_rate_dialog" alone, open the store and clear it, or just clear it.
 */
package ru.zalleno.vibro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import ru.zalleno.vibro.App;
import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.util.PrefsHelper;

public class StartActivityTest extends AppTestCase {

    @Test
    public void theStartScreenListsTheThreeStartingProjectsAndTheDefaultMode() {
        StartActivity activity = startScreen();

        assertTrue(activity.getApplication() instanceof App);
        assertEquals("Program", ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        ListView list = activity.findViewById(R.id.projectsListView);
        String[] names = {"Evening", "Night", "Work"};
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.projectNameTextView)).getText().toString());
        }
        View defaultRow = activity.findViewById(R.id.defaultButton);
        assertTrue(((CheckBox) defaultRow.findViewById(R.id.enabledCheckBox)).isChecked());
        assertEquals(View.VISIBLE, defaultRow.findViewById(R.id.wifiIndicator).getVisibility());
    }

    @Test
    public void aStartAsksForThePhoneStatePermissionUntilItIsGranted() {
        ShadowActivity.PermissionsRequest request = shadowOf(startScreen()).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // The request asks for the phone state permission first, with request code 0.
        assertEquals(0, request.requestCode);

        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Once the permission is granted, a fresh start makes no request at all, so there is no
        // last request.
        assertNull(shadowOf(startScreen()).getLastRequestedPermission());
    }

    /**
     * Presses back, checks that the rate dialog came up, then presses the given answer. The
     * activity finishes whatever the answer.
     */
    private static StartActivity backToRateDialog(DialogAction answer) {
        StartActivity activity = startScreen();
        activity.onBackPressed();
        idle();
        assertEquals("Rate the app", latestDialog().getTitleView().getText().toString());
        press(latestDialog(), answer);
        assertTrue(activity.isFinishing());
        return activity;
    }

    @Test
    public void backAsksForARatingUntilRatedOrDeclined() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StartActivity activity = backToRateDialog(DialogAction.NEUTRAL);
        // NEUTRAL starts nothing and leaves the preference true. The default passed is true, so an
        // unset key also reads as true.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(PrefsHelper.getBoolean2(activity, "show_rate_dialog", true));

        activity = backToRateDialog(DialogAction.POSITIVE);
        // POSITIVE opens the market URI for the app's package and turns the preference off.
        assertEquals("market://details?id=ru.zalleno.vibro.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(PrefsHelper.getBoolean2(activity, "show_rate_dialog", true));

        // The preference is set back on so that the effect of NEGATIVE shows on its own.
        PrefsHelper.putBoolean2(activity, "show_rate_dialog", true);
        backToRateDialog(DialogAction.NEGATIVE);
        assertFalse(PrefsHelper.getBoolean2(activity, "show_rate_dialog", true));

        // With the preference off, back finishes the screen without a new dialog. The latest
        // dialog is still the one the start showed.
        activity = startScreen();
        Object unlicensed = latestDialog();
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(unlicensed, latestDialog());
    }
}
