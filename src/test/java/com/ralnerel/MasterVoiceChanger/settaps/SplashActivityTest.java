/*
 * Checks that the splash screen waits on its own timer, ignores back meanwhile, and then opens
 * PermissionsActivity or MainActivity. Which one depends on whether both RECORD_AUDIO and
 * WRITE_EXTERNAL_STORAGE are held.
 */
package com.ralnerel.MasterVoiceChanger.settaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.dravoria.voicechanger.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent afterSplash() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // After 2900 ms of main-looper time nothing has started yet, and after another 200 ms
        // (3100 ms in all) the splash has finished, so its delay falls between those two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Pressing back during the wait must not close the screen early.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void opensThePermissionGateWhileAPermissionIsMissing() {
        // Only audio is granted, so storage is missing and the permission gate is expected.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(PermissionsActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void opensTheRecordScreenWhenBothPermissionsAreHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
