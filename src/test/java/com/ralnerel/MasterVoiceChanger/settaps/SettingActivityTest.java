/*
 * Checks that SettingActivity, once created, sets the window's status bar to the colorPrimaryDark
 * resource, which ContextCompat.getColor resolves from the same resources.
 */
package com.ralnerel.MasterVoiceChanger.settaps;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;

import com.ralnerel.MasterVoiceChanger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void opensWithTheAppsStatusBarColour() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark), activity.getWindow().getStatusBarColor());
    }
}
