/*
 * Tests the gate that stands between launch and MainActivity until both WRITE_EXTERNAL_STORAGE and
 * RECORD_AUDIO are held. Robolectric records permission requests but never answers them. Each test
 * therefore grants permissions on the shadow application and then calls
 * onRequestPermissionsResult, or delivers a settings-page result, by hand. The grants are set
 * first so that any check the activity makes agrees with the result passed in. What the tests
 * observe is the missing-count button, the start button that opens MainActivity and finishes, and
 * the dialogs shown on refusal.
 */
package com.ralnerel.MasterVoiceChanger.settaps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.dravoria.voicechanger.MainActivity;
import com.ralnerel.MasterVoiceChanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;
    private final Application application = RuntimeEnvironment.getApplication();

    private static Button button(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void showsTheMissingCountAndRefusesToStartUntilBothAreHeld() {
        // No permission is granted yet, so both are missing when the activity is created.
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        Button count = button(activity, R.id.btNumberPermissionNormal);
        assertEquals("2", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());

        // Starting while permissions are missing opens no activity and shows a dialog instead.
        button(activity, R.id.btStartRequirePermission).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // One request asks for both permissions, storage first, under MY_PERMISSIONS_REQUEST.
        button(activity, R.id.btSet1RequirePermission).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionsActivity.MY_PERMISSIONS_REQUEST, request.requestCode);
        assertArrayEquals(new String[] {STORAGE, AUDIO}, request.requestedPermissions);

        // Only storage is granted and a mixed result is reported, so the count drops from 2 to 1.
        shadowOf(application).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("1", count.getText().toString());

        // Once audio is granted too, the count button hides, and start opens MainActivity and
        // finishes the gate.
        shadowOf(application).grantPermissions(AUDIO);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(View.GONE, count.getVisibility());
        button(activity, R.id.btStartRequirePermission).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipsTheGateWhenBothAreAlreadyHeld() {
        // With both granted before creation, the gate forwards to MainActivity and finishes during
        // setup, so no button is ever tapped.
        shadowOf(application).grantPermissions(STORAGE, AUDIO);
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aDenialNotToBeAskedAgainOffersTheSettingsPageAndTheReturnChecksBoth() {
        PermissionsActivity activity = Robolectric.setupActivity(PermissionsActivity.class);
        // Storage is reported denied with no grant on the shadow; the expected response is a
        // dialog whose negative button leads to the system settings page.
        activity.onRequestPermissionsResult(PermissionsActivity.MY_PERMISSIONS_REQUEST, new String[] {STORAGE, AUDIO},
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the main looper is
        // drained before looking for the started activity.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The settings intent targets this app's own details page through a package: URI and must
        // come back under PERMISSION_STORAGE.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.intent.getAction());
        assertEquals("package:" + application.getPackageName(), settings.intent.getDataString());
        assertEquals(PermissionsActivity.PERMISSION_STORAGE, settings.requestCode);

        // Returning from settings with only storage granted must still leave start blocked.
        shadowOf(application).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        // Dropping the settings intent means the null check below sees only what start would open.
        shadowOf(activity).clearNextStartedActivities();
        button(activity, R.id.btStartRequirePermission).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second return with audio granted too turns the request button's text to app_ok and
        // hides the count.
        shadowOf(application).grantPermissions(AUDIO);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        assertEquals(application.getString(R.string.app_ok), button(activity, R.id.btSet1RequirePermission).getText().toString());
        assertEquals(View.GONE, button(activity, R.id.btNumberPermissionNormal).getVisibility());
    }
}
