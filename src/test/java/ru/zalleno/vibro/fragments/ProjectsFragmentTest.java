/*
 * Drives the start screen's project list through its add and edit dialogs, the default-mode row,
 * the list's action mode, the enable toggle and help. Helpers fill the MaterialDialog custom view,
 * build rows through the list adapter, and look projects up by name in the database. The tests
 * expect a starting schedule of three projects: Evening and Night at positions 0 and 1, and Work
 * (08:00 - 17:00, _id 3) at position 2. Running the service for these gives six alarms, two per
 * project.
 */
package ru.zalleno.vibro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.pro.R;
import ru.zalleno.vibro.service.ServiceStarter;
import ru.zalleno.vibro.util.PrefsHelper;

public class ProjectsFragmentTest extends AppTestCase {

    /**
     * idle() runs pending main-thread work so that the dialog the menu item opens exists before
     * latestDialog() picks it up.
     */
    private static MaterialDialog openAddDialog(StartActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_add);
        idle();
        return latestDialog();
    }

    /**
     * Times must be zero-padded "HH:MM". For example, "18:00" puts "18" in the hours field and
     * "00" in the minutes field, because substring(0, 2) and substring(3) split at fixed places.
     */
    private static void type(MaterialDialog dialog, String name, String start, String end) {
        View view = dialog.getCustomView();
        ((EditText) view.findViewById(R.id.nameEditText)).setText(name);
        ((EditText) view.findViewById(R.id.hoursStartEditText)).setText(start.substring(0, 2));
        ((EditText) view.findViewById(R.id.minutesStartEditText)).setText(start.substring(3));
        ((EditText) view.findViewById(R.id.hoursEndEditText)).setText(end.substring(0, 2));
        ((EditText) view.findViewById(R.id.minutesEndEditText)).setText(end.substring(3));
    }

    private static ListView list(StartActivity activity) {
        return activity.findViewById(R.id.projectsListView);
    }

    /**
     * Asks the adapter for a fresh row view rather than reading a child of the list, so the result
     * does not depend on the list having been laid out.
     */
    private static String nameAt(StartActivity activity, int position) {
        ListView list = list(activity);
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.projectNameTextView)).getText().toString();
    }

    /**
     * Linear scan over every project. It returns the first match, or null when no project has the
     * name, which the delete test uses to prove a row is gone.
     */
    private static ContentValues projectNamed(String name) {
        for (ContentValues project : app().getDatabase().getAllProjects()) {
            if (name.equals(project.getAsString("project_name"))) return project;
        }
        return null;
    }

    /**
     * Six alarms means a start and an end alarm for each of the three starting projects. Tests
     * that cancel or restore alarms measure against this count.
     */
    private static AlarmManager alarmsOfTheStartingProjects(StartActivity activity) {
        ServiceStarter.startVibroService(activity);
        runVibroService();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(6, shadowOf(alarms).getScheduledAlarms().size());
        return alarms;
    }

    @Test
    public void addSavesTheProjectListsItStartsTheServiceAndAsksForDndAccess() {
        StartActivity activity = startScreen();
        MaterialDialog dialog = openAddDialog(activity);
        View view = dialog.getCustomView();
        type(dialog, "Lunch", "18:00", "19:30");
        view.findViewById(R.id.ringButton).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.volumeLayout).getVisibility());
        view.findViewById(R.id.enableWifiCheckBox).performClick();
        view.findViewById(R.id.enableVolumeCheckBox).performClick();
        press(dialog, DialogAction.POSITIVE);

        ContentValues saved = projectNamed("Lunch");
        assertEquals("18:00", saved.getAsString("time_start"));
        assertEquals("19:30", saved.getAsString("time_end"));
        assertEquals("1234567", saved.getAsString("days_of_week"));
        assertEquals(2, (int) saved.getAsInteger("ring_mode"));
        assertEquals(1, (int) saved.getAsInteger("wifi"));
        assertEquals(-1, (int) saved.getAsInteger("bluetooth"));
        assertTrue(saved.getAsString("volume").startsWith("1-"));
        // With three projects already present, the new one gets order 4 and shows as the fourth
        // row, at position 3.
        assertEquals(4, (int) saved.getAsInteger("project_order"));
        assertEquals(1, (int) saved.getAsInteger("enable"));
        assertEquals("Lunch", nameAt(activity, 3));
        // The service runs once for the new project. Because Do Not Disturb access is not granted
        // here, a dialog about it appears, and its positive button opens the notification policy
        // access settings screen.
        assertEquals(1, runVibroService());
        assertTrue(latestDialog().getContentView().getText().toString().contains("Do Not Disturb"));

        press(latestDialog(), DialogAction.POSITIVE);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void addRejectsAnEmptyNameEqualTimesAnEndBeforeTheStartAndAnOverlap() {
        StartActivity activity = startScreen();
        MaterialDialog dialog = openAddDialog(activity);

        // A single space is rejected like an empty name.
        type(dialog, " ", "18:00", "19:00");
        press(dialog, DialogAction.POSITIVE);
        assertEquals("Enter a name", ShadowToast.getTextOfLatestToast());

        type(dialog, "Lunch", "18:00", "18:00");
        press(dialog, DialogAction.POSITIVE);
        assertEquals("The start and end times are the same", ShadowToast.getTextOfLatestToast());

        type(dialog, "Lunch", "19:00", "18:00");
        press(dialog, DialogAction.POSITIVE);
        assertEquals("The end 18:00 comes before the start 19:00", latestDialog().getContentView().getText().toString());

        type(dialog, "Lunch", "12:00", "13:00");
        press(dialog, DialogAction.POSITIVE);
        // 12:00 - 13:00 falls inside Work's 08:00 - 17:00.
        assertEquals("The time overlaps the project Work (08:00 - 17:00)", latestDialog().getContentView().getText().toString());
        ContentValues renamed = new ContentValues();
        renamed.put("project_name", "R&D $1");
        app().getDatabase().updateProject(projectNamed("Work").getAsString("_id"), renamed);
        // The same dialog is submitted again without retyping. The message shows the new name, so
        // the overlap check reads the stored project at submit time. The name, including '&' and
        // '$1', must appear exactly as stored.
        press(dialog, DialogAction.POSITIVE);
        assertEquals("The time overlaps the project R&D $1 (08:00 - 17:00)", latestDialog().getContentView().getText().toString());

        assertEquals(3, app().getDatabase().getAllProjects().size());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tappingARowEditsThatProject() {
        StartActivity activity = startScreen();
        ListView list = list(activity);
        // Clicking position 2 opens Work's edit dialog. After saving, the project still has _id 3,
        // so the edit updated the existing row instead of inserting a new one.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        idle();
        MaterialDialog dialog = latestDialog();
        EditText name = dialog.getCustomView().findViewById(R.id.nameEditText);
        assertEquals("Work", name.getText().toString());
        assertEquals("17", ((EditText) dialog.getCustomView().findViewById(R.id.hoursEndEditText)).getText().toString());

        name.setText("Office");
        ((EditText) dialog.getCustomView().findViewById(R.id.hoursEndEditText)).setText("18");
        press(dialog, DialogAction.POSITIVE);

        ContentValues saved = projectNamed("Office");
        assertEquals(3, (int) saved.getAsInteger("_id"));
        assertEquals("18:00", saved.getAsString("time_end"));
        assertEquals("Office", nameAt(activity, 2));
    }

    @Test
    public void theDefaultRowOpensTheModeDialogWhichSavesTheDefaultMode() {
        // Tapping the vibro button saves ring_mode 1. The row then shows the vibro icon and hides
        // its Bluetooth indicator, and one service run follows the save.
        StartActivity activity = startScreen();
        View defaultRow = activity.findViewById(R.id.defaultButton);
        defaultRow.performClick();
        idle();
        MaterialDialog dialog = latestDialog();
        dialog.getCustomView().findViewById(R.id.vibroButton).performClick();
        dialog.getCustomView().findViewById(R.id.enableBluetoothCheckBox).performClick();
        press(dialog, DialogAction.POSITIVE);

        ContentValues mode = app().getDatabase().getDefaultMode();
        assertEquals(1, (int) mode.getAsInteger("ring_mode"));
        assertEquals(1, (int) mode.getAsInteger("wifi"));
        assertEquals(-1, (int) mode.getAsInteger("bluetooth"));
        assertEquals(R.drawable.ic_vibro_icon, shadowOf(((android.widget.ImageView) defaultRow.findViewById(R.id.iconImageView)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, defaultRow.findViewById(R.id.bluetoothIndicator).getVisibility());
        assertEquals(1, runVibroService());
    }

    @Test
    public void theActionModeMovesRowsAndDeletesTheCheckedOnesWithTheirAlarms() {
        StartActivity activity = startScreen();
        AlarmManager alarms = alarmsOfTheStartingProjects(activity);

        ListView list = list(activity);
        list.setItemChecked(0, true);
        // Checking an item starts the list's multi-choice action mode. The test reads that mode
        // from ListView's internal mChoiceActionMode field so it can invoke the mode's menu items
        // directly.
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        mode.getMenu().performIdentifierAction(R.id.action_down, 0);
        idle();
        assertEquals("Night", nameAt(activity, 0));
        assertEquals("Evening", nameAt(activity, 1));
        // Moving the first row down swaps the project_order values of Evening and Night, not just
        // their display positions.
        assertEquals(2, (int) projectNamed("Evening").getAsInteger("project_order"));
        assertEquals(1, (int) projectNamed("Night").getAsInteger("project_order"));

        mode.getMenu().performIdentifierAction(R.id.action_delete, 0);
        idle();
        // Delete asks for confirmation first. After the positive press, Evening's row and both of
        // its alarms are gone, so six alarms drop to four.
        press(latestDialog(), DialogAction.POSITIVE);
        assertEquals(null, projectNamed("Evening"));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void disablingCancelsTheAlarmsAndEnablingStartsTheService() {
        StartActivity activity = startScreen();
        AlarmManager alarms = alarmsOfTheStartingProjects(activity);

        // The first press disables the app. The pref turns false, every alarm is cancelled and the
        // disabled notice shows.
        shadowOf(activity).clickMenuItem(R.id.action_enable);
        assertFalse(PrefsHelper.isAppEnabled(activity));
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.disabledTextView).getVisibility());
        // The menu is rebuilt and idled before its title is read, otherwise the toolbar would
        // still show the old title.
        activity.invalidateOptionsMenu();
        idle();
        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Enable", toolbar.getMenu().findItem(R.id.action_enable).getTitle().toString());

        shadowOf(activity).clickMenuItem(R.id.action_enable);
        assertTrue(PrefsHelper.isAppEnabled(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.disabledTextView).getVisibility());
        // Enabling again runs the service once, which reschedules all six alarms.
        assertEquals(1, runVibroService());
        assertEquals(6, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void helpShowsTheBackupHelp() {
        StartActivity activity = startScreen();
        shadowOf(activity).clickMenuItem(R.id.action_help);
        idle();
        MaterialDialog dialog = latestDialog();
        assertEquals("Help", dialog.getTitleView().getText().toString());
        assertNotNull(dialog.getCustomView());
        assertTrue(dialog.isShowing());
    }
}
