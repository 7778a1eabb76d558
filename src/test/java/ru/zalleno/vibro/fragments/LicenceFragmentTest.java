/*
 * Tests the licence check's dialogs on StartActivity, where the check is refused. The unlicensed
 * dialog ignores back, and its retry shows a wait dialog and then a new unlicensed dialog. The
 * tests also cover the store and quit buttons, the error dialog named by code, a dialog held back
 * while the activity is stopped, and an installation id written once to a file and read back.
 */
package ru.zalleno.vibro.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;

import ru.zalleno.vibro.AppTestCase;
import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.util.PrefsHelper;

public class LicenceFragmentTest extends AppTestCase {

    /**
     * The projects fragment is found by its tag. showErrorDialog is looked up on LicenceFragment,
     * where it is declared, and called on this fragment.
     */
    private static ProjectsFragment projects(StartActivity activity) {
        return (ProjectsFragment) activity.getFragmentManager().findFragmentByTag("ProjectsListFragment");
    }

    private static void assertUnlicensedDialog(MaterialDialog dialog) {
        assertTrue(dialog.isShowing());
        assertEquals("Not licensed", dialog.getTitleView().getText().toString());
        assertEquals("This copy is not licensed. Please get the app from the store.", dialog.getContentView().getText().toString());
    }

    @Test
    public void theRefusedCheckShowsTheUnlicensedDialogWhoseRetryChecksAgain() {
        StartActivity activity = startScreen();
        MaterialDialog unlicensed = latestDialog();
        assertUnlicensedDialog(unlicensed);
        // Back leaves the dialog showing.
        unlicensed.onBackPressed();
        assertTrue(unlicensed.isShowing());

        unlicensed.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the fragment transactions that the click left pending, before the dialog checks.
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(unlicensed.isShowing());
        assertEquals("Please wait…", latestDialog().getContentView().getText().toString());
        MaterialDialog progress = latestDialog();
        // idle() finishes the recheck, closes the wait dialog and shows a fresh unlicensed dialog.
        idle();
        assertFalse(progress.isShowing());
        assertNotSame(unlicensed, latestDialog());
        assertUnlicensedDialog(latestDialog());
        // The refused check leaves the "legal" preference false.
        assertFalse(PrefsHelper.getBoolean2(activity, "legal", false));

        // NEUTRAL opens the market page and keeps the dialog up. NEGATIVE then finishes the
        // activity.
        press(latestDialog(), DialogAction.NEUTRAL);
        assertEquals("market://details?id=ru.zalleno.vibro.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(latestDialog().isShowing());
        press(latestDialog(), DialogAction.NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theErrorDialogNamesTheErrorAndRetriesOrQuits() {
        StartActivity activity = startScreen();
        // Code 257 is shown in the message by its name, ERROR_CONTACTING_SERVER.
        ReflectionHelpers.callInstanceMethod(LicenceFragment.class, projects(activity), "showErrorDialog", ClassParameter.from(int.class, 257));
        idle();
        MaterialDialog error = latestDialog();
        assertEquals("Error", error.getTitleView().getText().toString());
        assertEquals("The licence check failed: ERROR_CONTACTING_SERVER\nIf this goes on, please write to the developer.",
                error.getContentView().getText().toString());

        error.getActionButton(DialogAction.POSITIVE).performClick();
        activity.getFragmentManager().executePendingTransactions();
        assertEquals("Please wait…", latestDialog().getContentView().getText().toString());
        idle();
        assertUnlicensedDialog(latestDialog());

        // With another code, the quit button still finishes the activity.
        ReflectionHelpers.callInstanceMethod(LicenceFragment.class, projects(activity), "showErrorDialog", ClassParameter.from(int.class, 4));
        idle();
        press(latestDialog(), DialogAction.NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDialogAskedForWhileStoppedShowsOnTheNextResume() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        idle();
        MaterialDialog before = latestDialog();
        // After onSaveInstanceState and stop, checkLicence must not show a dialog, so the latest
        // dialog stays the same one.
        controller.pause().saveInstanceState(new Bundle()).stop();
        projects(controller.get()).checkLicence();
        idle();
        assertSame(before, latestDialog());

        // The held-back dialog appears once the activity is started and resumed again.
        controller.start().resume();
        idle();
        assertNotSame(before, latestDialog());
        assertUnlicensedDialog(latestDialog());
    }

    @Test
    public void theInstallationIdFileIsCreatedOnceAndReused() throws Exception {
        Class<?> installationId = Class.forName(LicenceFragment.class.getName() + "$InstallationId");
        // Clearing the static cache makes the next start take the id from the file, or create the
        // file, rather than from memory.
        ReflectionHelpers.setStaticField(installationId, "cachedId", null);
        startScreen();
        File file = new File(app().getFilesDir(), "INSTALLATION");
        String id = new String(Files.readAllBytes(file.toPath()));
        assertEquals(36, id.length());

        ReflectionHelpers.setStaticField(installationId, "cachedId", null);
        // With the cache cleared again, the existing file is read and returned unchanged, and it
        // is not rewritten.
        assertEquals(id, ReflectionHelpers.callStaticMethod(installationId, "getInstallationId", ClassParameter.from(android.content.Context.class, app())));
        assertEquals(id, new String(Files.readAllBytes(file.toPath())));
    }
}
