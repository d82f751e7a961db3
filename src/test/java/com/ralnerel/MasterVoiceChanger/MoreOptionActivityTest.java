package com.ralnerel.MasterVoiceChanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreOptionActivityTest {

    /** Opens the options for a file, taps a view and checks that the screen closes. */
    private void tap(int viewId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreOptionActivity.class)
                .putExtra(MoreOptionActivity.RESULT_SONGNAME, "/saved/Cave_2026_12_17_9_5_0_2.wav");
        MoreOptionActivity activity = Robolectric.buildActivity(MoreOptionActivity.class, intent).setup().get();
        assertEquals("/saved/Cave_2026_12_17_9_5_0_2.wav", AdapterFileArray.song);
        activity.findViewById(viewId).performClick();
        assertTrue(activity.isFinishing());
    }

    @After
    public void clearChoice() {
        AdapterFileArray.state = 0;
    }

    @Test
    public void deleteAndShareSetTheChoiceAndClose() {
        tap(R.id.tvSetDelete);
        assertEquals(1, AdapterFileArray.state);
        tap(R.id.tvShare);
        assertEquals(2, AdapterFileArray.state);
    }

    @Test
    public void aTapOutsideClosesWithoutAChoice() {
        tap(R.id.rlMore);
        assertEquals(0, AdapterFileArray.state);
    }
}
