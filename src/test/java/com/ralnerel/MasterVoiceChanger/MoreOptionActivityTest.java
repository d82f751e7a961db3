/*
 * Drives MoreOptionActivity and the list-based MoreListAct, the two screens that offer actions on
 * a saved recording. Each screen must put the file in the static AdapterFileArray.song and the
 * pick in AdapterFileArray.state before closing: 1 for delete, 2 for share, and 0 when no choice
 * is made. Because these fields are static and shared across tests, clearChoice resets state after
 * each test.
 */
package com.ralnerel.MasterVoiceChanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
        // The screen copies its intent extra into the static song field during setup, so this
        // holds before any tap.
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
    public void theActionListShowsDeleteAndShareAndARowSetsTheChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreListAct.class)
                .putExtra(MoreListAct.RESULT_SONGNAME, "/saved/Cave_2026_12_17_9_5_0_2.wav");
        MoreListAct activity = Robolectric.buildActivity(MoreListAct.class, intent).setup().get();
        ListView list = activity.getListView();
        assertEquals(2, list.getCount());
        TextView share = list.getAdapter().getView(1, null, list).findViewById(202);
        assertEquals(activity.getString(R.string.share), share.getText().toString());
        // performItemClick goes through the list's item listener as a real tap would, so row index
        // 1 must set share (2) and close the screen.
        shadowOf(list).performItemClick(1);
        assertEquals(2, AdapterFileArray.state);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTapOutsideClosesWithoutAChoice() {
        // A tap on rlMore closes the screen yet leaves state at its reset value of 0.
        tap(R.id.rlMore);
        assertEquals(0, AdapterFileArray.state);
    }
}
