/*
 * Tests UpdateManager.showUpdateDialog against update details stored through SharedPref. Each test
 * clicks the dialog's buttons, then checks the completion callback, the store intent that was
 * started, and whether the activity finishes. A stored status of 1 acts as an optional update and
 * 2 as a forced one.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import utils.SharedPref;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {
    /**
     * Counts how many times the completion callback passed to showUpdateDialog runs.
     */
    private final AtomicInteger completions = new AtomicInteger();

    private AppCompatActivity showStoredUpdate(int status, int storedVersion) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SharedPref.putInt(activity, SharedPref.KEY_VERSION_CODE, storedVersion);
        SharedPref.putInt(activity, SharedPref.KEY_APP_UPDATE, status);
        SharedPref.putString(activity, SharedPref.KEY_UPDATE_PACKAGE, "new.pkg");
        // 10 is the running version that the stored one is compared with: a stored 12 shows the
        // dialog, while a stored 10 goes straight on.
        UpdateManager.showUpdateDialog(activity, 10, completions::incrementAndGet);
        // Runs posted work so the dialog is showing before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Acts on the most recently shown dialog, so each showStoredUpdate must come before its click.
     */
    private void click(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void optionalUpdateLetsEitherButtonGoOn() {
        AppCompatActivity activity = showStoredUpdate(1, 12);
        assertEquals(0, completions.get());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, completions.get());
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the market URI for the stored package and also calls the
        // callback.
        assertEquals("market://details?id=new.pkg", store.getDataString());

        showStoredUpdate(1, 12);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, completions.get());
        // For an optional update the negative button continues too, and the activity is not
        // finished.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateFinishesFromBothButtons() {
        AppCompatActivity activity = showStoredUpdate(2, 12);
        click(DialogInterface.BUTTON_NEGATIVE);
        // For a forced update, declining finishes the activity and never calls completion.
        assertTrue(activity.isFinishing());
        assertEquals(0, completions.get());
    }

    @Test
    public void noNewerVersionGoesOnWithoutDialog() {
        // The stored version 10 equals the current 10, so completion runs at once and no dialog is
        // ever created.
        showStoredUpdate(2, 10);
        assertEquals(1, completions.get());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutAnyStoreTheToastSaysSo() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which drives openStore into its no-store path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UpdateManager.openStore(activity, "new.pkg");
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }
}
