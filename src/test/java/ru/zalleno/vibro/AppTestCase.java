/*
 * Base of the app's Robolectric tests. A @Before step makes AsyncTasks run on the calling thread.
 * Each helper that acts on the UI then drains the main looper, so posted work such as dialogs and
 * task results is done before a test asserts. The helpers start the start screen, fetch and press
 * the latest MaterialDialog, and run the VibroService intents the app has queued.
 */
package ru.zalleno.vibro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.zalleno.vibro.activities.StartActivity;
import ru.zalleno.vibro.service.IncomingCallService;
import ru.zalleno.vibro.service.VibroService;

/**
 * Shared steps of the tests: the app as Robolectric starts it, its background tasks run at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    public void runBackgroundTasksAtOnce() {
        // The background part of a task runs inside execute() itself. Its results are posted to
        // the main looper, so they still wait for idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        // The looper is paused, so idle() runs every task due now on the main looper, including
        // tasks that those tasks post.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static StartActivity startScreen() {
        // setup() takes the activity through create, start, resume and visible. idle() then runs
        // whatever those steps posted, such as a dialog or a licence check result.
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static MaterialDialog latestDialog() {
        // Returns null when no dialog has been shown. The cast fails if the latest dialog is not a
        // MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(MaterialDialog dialog, DialogAction action) {
        // The click's effects that are posted to the looper only happen once idle() runs.
        dialog.getActionButton(action).performClick();
        idle();
    }

    /**
     * Runs each VibroService intent the app has started, as Android would; returns how many ran.
     */
    protected static int runVibroService() {
        int count = 0;
        Intent intent;
        // getNextStartedService removes each intent it returns. Intents for other services are
        // therefore dropped from the queue without running.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (VibroService.class.getName().equals(intent.getComponent().getClassName())) {
                // create, handleIntent and destroy play one IntentService lifecycle for a single
                // intent.
                Robolectric.buildIntentService(VibroService.class, intent).create().handleIntent().destroy();
                count++;
            }
        }
        return count;
    }
}
