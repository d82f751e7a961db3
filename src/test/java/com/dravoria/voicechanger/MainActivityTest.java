/*
 * Exercises MainActivity under Robolectric, where time on the main looper moves only through idle
 * and realTime while recording and audio rendering run on their own threads in real time. The
 * microphone is a fake sample source, and saved files get durations through ShadowMediaPlayer.
 * Helpers record, tap rows, save effects and read back PCM; the effect tests judge what the engine
 * renders by reading the file named by the VOICE_OUTPUT environment variable. Static fields of
 * MainActivity and AdapterFileArray outlive a test, so tearDown resets them along with the
 * microphone source and the default time zone.
 */
package com.dravoria.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnerel.MasterVoiceChanger.AdapterFileArray;
import com.ralnerel.MasterVoiceChanger.MoreOptionActivity;
import com.ralnerel.MasterVoiceChanger.R;
import com.ralnerel.MasterVoiceChanger.settaps.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Null until start runs; tearDown destroys the activity only when it is set.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The zone in force before the test, put back in tearDown since one test changes it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Feeds the microphone the given samples once, then nothing. */
    public static void feedMicrophone(final short[] samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Read position kept across calls: with 4410 samples and a read of 4410, the first
            // call returns all of them and every later one returns 0, so the recording file stops
            // growing.
            int position;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                int count = Math.min(size, samples.length - position);
                System.arraycopy(samples, position, buffer, offset, count);
                position += count;
                return count;
            }
        });
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    static int imageOf(ImageView view) {
        // The drawable's source resource id, compared with R.drawable ids to see which image a
        // button shows.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    MainActivity start(String... permissions) {
        // Permissions are granted before the activity is built, so it sees them from onCreate;
        // setup brings it to resumed.
        shadowOf(application).grantPermissions(permissions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Records the samples for recordMillis on the looper's clock; the engine then loads them. */
    static void record(MainActivity activity, short[] samples, long recordMillis) throws Exception {
        feedMicrophone(samples);
        // A first ACTION_DOWN on the record button starts recording and a second one stops it.
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        File wav = new File(MainActivity.mRecordFile);
        // Waits in real time until every sample is in the file: the 44-byte header plus 2 bytes
        // per sample.
        while (wav.length() < 44 + 2L * samples.length) {
            Thread.sleep(5);
        }
        // Only the looper's clock sets the recorded length the app measures, so this makes it
        // recordMillis.
        idle(recordMillis);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        // Real-time pause for the work that runs off the main looper after the stop.
        Thread.sleep(200);
    }

    /** Animations off, as a device's developer options can set them: Robolectric otherwise runs the
     * ripple's animation to its end at the next idle, moving the clock by seconds. */
    @Before
    public void animationsOff() {
        ValueAnimator.setDurationScale(0f);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        // Back to 0 so a choice left from one test is not acted on in the next.
        AdapterFileArray.state = 0;
        MainActivity.saving = false;
        TimeZone.setDefault(zone);
    }

    @Test
    public void recordsAVoiceAndOpensTheEffectsList() throws Exception {
        MainActivity activity = start(Manifest.permission.RECORD_AUDIO);
        // 4410 samples are 100 ms at 44100 Hz; i × 13 wraps past 32767, so sample 4000 is 52000 −
        // 65536 = −13536.
        short[] samples = new short[4410];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (i * 13);
        }
        feedMicrophone(samples);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        assertTrue(activity.recording);
        assertEquals(1, activity.getPlayCount());
        assertEquals(R.drawable.img_for_stop, imageOf(activity.recordView));
        assertTrue(activity.rippleView.isRippleAnimationRunning());
        assertEquals(View.GONE, activity.savedView.getVisibility());

        File wav = new File(MainActivity.mRecordFile);
        // The file grows on the recording thread, so the test waits in real time for all 8820 data
        // bytes.
        while (wav.length() < 44 + 2 * samples.length) {
            Thread.sleep(5);
        }
        idle(1500);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        // Robolectric moves the clock by a frame when the views change, as the stop tap does.
        assertEquals(1500, MainActivity.recordTime, 20);
        assertEquals(R.drawable.img_for_start, imageOf(activity.recordView));
        assertFalse(activity.rippleView.isRippleAnimationRunning());
        assertTrue(activity.listView.isShown());
        assertEquals(24, activity.listView.getAdapter().getCount());

        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Byte 40 is the data chunk's size; sample 4000 sits at byte 44 + 2 × 4000 = 8044, read
        // little-endian.
        assertEquals(2 * samples.length, data.getInt(40));
        assertEquals(samples[4000], data.getShort(44 + 8000));
    }

    @Test
    public void theFirstTapWithoutTheMicrophoneOnlyAsksForIt() {
        MainActivity activity = start();
        // Without the permission the tap only requests it; a denial then shows a toast and still
        // does not record.
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        assertFalse(activity.recording);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(activity.PERMISSIONS_REQUEST_RECORD_AUDIO,
                new String[] {Manifest.permission.RECORD_AUDIO}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(application.getString(R.string.record_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.recording);
    }

    private File savedFile(String name, long modified) throws Exception {
        File file = new File(MainActivity.mRootPath + MainActivity.fileDirectory, name);
        // 100 zero bytes suffice, as the duration comes from the media info of 2500 ms below,
        // shown as 00:02:500; the modified time sets the list order.
        Files.write(file.toPath(), new byte[100]);
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        return file;
    }

    @Test
    public void theFolderButtonListsSavedFilesNewestFirstAndPlaysThem() throws Exception {
        // A zone half an hour off whole hours must not shift the lengths shown.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        MainActivity activity = start();
        tap(activity.savedView);
        assertEquals(application.getString(R.string.you_haverecord), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.fileView.isShown());

        // Modified at 2000000 ms, Robot is newest, then Cave at 1000000, then my_voice at 500000.
        savedFile("Cave_2026_3_4_9_5_10_2.wav", 1000000);
        savedFile("Robot_2026_12_17_14_7_0_8.wav", 2000000);
        savedFile("my_voice.wav", 500000);
        tap(activity.savedView);
        assertTrue(activity.fileView.isShown());
        ViewGroup newest = (ViewGroup) activity.fileAdapter.getView(0, null, activity.fileView);
        // The name shows the part before the first underscore, and the next text is built from the
        // time and date parts of the name, not from the file's modified time.
        assertEquals("Robot", ((TextView) newest.findViewById(204)).getText().toString());
        assertEquals("14:07 17/12/2026", ((TextView) newest.findViewById(205)).getText().toString());
        TextView meter = newest.findViewById(206);
        assertEquals("00:02:500", meter.getText().toString());
        assertEquals(R.drawable.img_robot, imageOf((ImageView) newest.findViewById(202)));

        ImageView play = newest.findViewById(208);
        tap(play);
        assertTrue(MainActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.img_pause, imageOf(play));
        // The meter takes meterStep off the shown time every meterStep ms, so 300 ms of looper
        // time leaves 2500 − 300 = 2200.
        idle(300);
        assertEquals("00:02:200", meter.getText().toString());

        ViewGroup older = (ViewGroup) activity.fileAdapter.getView(1, null, activity.fileView);
        assertEquals(R.drawable.img_cave, imageOf((ImageView) older.findViewById(202)));
        // Playing another row puts the first row's play image and original time back while the
        // player moves on to the new file; tapping that row again stops it.
        tap(older.findViewById(208));
        assertEquals(R.drawable.img_play, imageOf(play));
        assertEquals("00:02:500", meter.getText().toString());
        assertTrue(MainActivity.mPlayer.isPlaying());
        tap(older.findViewById(208));
        assertFalse(MainActivity.mPlayer.isPlaying());

        // A name not in the app's form is shown whole, with its length, and plays.
        ViewGroup plain = (ViewGroup) activity.fileAdapter.getView(2, null, activity.fileView);
        assertEquals("my_voice", ((TextView) plain.findViewById(204)).getText().toString());
        meter = plain.findViewById(206);
        assertEquals("00:02:500", meter.getText().toString());
        tap(plain.findViewById(208));
        idle(300);
        assertEquals("00:02:200", meter.getText().toString());
        tap(plain.findViewById(208));

        // Back from the file list returns to the record screen.
        activity.onBackPressed();
        assertTrue(activity.recordView.isShown());
    }

    /** Taps a file row's more icon and chooses an option on the screen that opens. */
    private void choose(MainActivity activity, int row, int option) {
        // Id 207 is the row's more icon; Robolectric only records the activity it starts, so the
        // test builds it from the captured intent and clicks the option there.
        tap(activity.fileAdapter.getView(row, null, activity.fileView).findViewById(207));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreOptionActivity.class.getName(), more.getComponent().getClassName());
        idle(100);
        Robolectric.buildActivity(MoreOptionActivity.class, more).setup().get().findViewById(option).performClick();
        // 40 ms covers at least one 20 ms poll of the choice, so the delete or share has run by
        // the next assert.
        idle(40);
    }

    @Test
    public void moreDeletesOrSharesTheRowsFile() throws Exception {
        MainActivity activity = start();
        File cave = savedFile("Cave_2026_3_4_9_5_10_2.wav", 1000000);
        File robot = savedFile("Robot_2026_12_17_14_7_0_8.wav", 2000000);
        tap(activity.savedView);

        // Row 1 is Cave, the older file; deleting it leaves one row.
        choose(activity, 1, R.id.tvSetDelete);
        assertFalse(cave.exists());
        assertEquals(1, activity.fileAdapter.getCount());

        AdapterFileArray adapter = activity.fileAdapter;
        // Robot is removed outside the app; choosing delete for its row then keeps the same
        // adapter rather than building a new list.
        assertTrue(robot.delete());
        choose(activity, 0, R.id.tvSetDelete);
        assertEquals(adapter, activity.fileAdapter);

        // The file is written again so sharing finds it; the share intent is wrapped in a chooser
        // and carries the file's Uri, and the choice is back to 0 afterwards.
        Files.write(robot.toPath(), new byte[100]);
        choose(activity, 0, R.id.tvShare);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(robot), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(0, AdapterFileArray.state);
    }

    @Test
    public void theMenuIconOpensSettings() {
        MainActivity activity = start();
        activity.findViewById(R.id.imgMenuMain).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backQuitsTheEffectsAndExitsTheRecordScreenOnASecondPress() throws Exception {
        MainActivity activity = start(Manifest.permission.RECORD_AUDIO);
        // 441 samples are 10 ms of audio, recorded for 500 ms on the looper's clock.
        record(activity, new short[441], 500);
        activity.onBackPressed();
        // Confirming the dialog releases the effects and shows the record screen again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(MainActivity.released);
        assertTrue(activity.recordView.isShown());

        activity.onBackPressed();
        assertEquals(application.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
        // 2100 ms is longer than the window for a second press, so the next press only warns again
        // and the one after exits.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertEquals(application.getString(R.string.gooodbye), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startUpRaisesTheVolumeMakesTheFolderAndReadsThePurchase() {
        AudioManager audio = (AudioManager) application.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume starts at 2; start-up sets it to three quarters of the maximum, for example 11 of
        // 15. A stored BUY of 1 makes isBuy true.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        application.getSharedPreferences("SCORE", 0).edit().putInt("BUY", 1).commit();
        MainActivity activity = start();
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(max * 3 / 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(new File(MainActivity.mRootPath + MainActivity.fileDirectory).isDirectory());
        assertTrue(activity.isBuy);
    }

    /** Runs as another package name. */
    public static class Renamed extends MainActivity {
        @Override
        public String getPackageName() {
            return "com.example.other";
        }
    }

    @Test(expected = NullPointerException.class)
    public void refusesToRunUnderAnotherPackageName() {
        // No controller is kept, so tearDown has nothing to destroy.
        controller = null;
        // create alone, under another package name, is expected to throw NullPointerException.
        Robolectric.buildActivity(Renamed.class).create();
    }

    @Test
    public void backTogglesThePromoDialogWhoseButtonsCountAndFinish() {
        MainActivity activity = start();
        activity.createEndPromoDialog();
        activity.onBackPressed();
        // Back shows the promo dialog when hidden and hides it when shown.
        assertTrue(activity.endPromoDialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.endPromoDialog.isShowing());

        // View 100 counts a refusal and finishes the activity; view 101 records the ad choice as
        // 1.
        activity.endPromoDialog.findViewById(100).performClick();
        assertEquals(1, activity.getNoCount());
        assertTrue(activity.isFinishing());
        activity.endPromoDialog.findViewById(101).performClick();
        assertEquals(1, activity.getAdChoice());
    }

    // ---- Effects: the engine renders in real time while the Java timers run on the looper ----

    static final int RATE = 44100;

    /** A second of a 440 Hz tone. */
    static short[] tone() {
        // Amplitude 8000 of 32767; a 440 Hz sine crosses zero 880 times a second, 88 times in each
        // tenth.
        short[] samples = new short[RATE];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / RATE));
        }
        return samples;
    }

    static short[] pcm(File file, int headerBytes) throws Exception {
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Samples after headerBytes: 44 for saved WAV files, 0 for the output file; an odd
        // trailing byte is dropped.
        short[] samples = new short[(bytes.capacity() - headerBytes) / 2];
        bytes.position(headerBytes);
        bytes.asShortBuffer().get(samples);
        return samples;
    }

    static int crossings(short[] samples, int from, int to) {
        int count = 0;
        for (int i = from + 1; i < to; i++) {
            // Counts sign changes between neighbours, a measure of the tone's pitch.
            count += (samples[i - 1] < 0) != (samples[i] < 0) ? 1 : 0;
        }
        return count;
    }

    /** Runs the looper in step with real time. */
    static void realTime(long millis) throws Exception {
        long start = System.nanoTime(), done = 0;
        while (done < millis) {
            Thread.sleep(5);
            // Each pass advances the looper by the real time passed since the last one, capped so
            // the total is exactly millis.
            long now = Math.min(millis, (System.nanoTime() - start) / 1000000);
            idle(now - done);
            done = now;
        }
    }

    /**
     * Raw PCM the engine renders while an effect plays; the effect tests read it with no header.
     */
    private final File output = new File(System.getenv("VOICE_OUTPUT"));

    private boolean outputGrows() throws Exception {
        long size = output.length();
        // 150 ms of real time; any rendering in that time makes the file longer.
        Thread.sleep(150);
        return output.length() > size;
    }

    private ImageView button(MainActivity activity, int row, int id) {
        // Builds a fresh view of the row, so its buttons belong to the current adapter; id 205 is
        // play, 204 save.
        return activity.listView.getAdapter().getView(row, null, activity.listView).findViewById(id);
    }

    private MainActivity recordTone() throws Exception {
        output.delete();
        MainActivity activity = start(Manifest.permission.RECORD_AUDIO);
        record(activity, tone(), 1000);
        // The recording lasts a second; Robolectric's clock moved a frame more at each layout.
        MainActivity.recordTime = 1000;
        activity.initializeBattery();
        return activity;
    }

    @Test
    public void aRowPlaysItsEffectTogglesSwitchesAndResetsWhenItsTimeIsUp() throws Exception {
        MainActivity activity = recordTone();
        ImageView fast = button(activity, 11, 205);
        tap(fast);
        assertEquals(R.drawable.img_pause, imageOf(fast));
        Thread.sleep(1000);
        short[] played = pcm(output, 0);
        // Row 11 renders half as many samples, each the recorded sample at twice its index, within
        // 2.
        assertEquals(RATE / 2, played.length);
        short[] recorded = tone();
        for (int i = 0; i < played.length; i++) {
            assertEquals(recorded[2 * i], played[i], 2);
        }
        // Half the recording's time on the looper, 500 ms, resets the row's button.
        idle(MainActivity.recordTime / 2);
        assertEquals(R.drawable.img_play, imageOf(fast));

        tap(fast);
        assertTrue(outputGrows());
        tap(fast);
        assertFalse(outputGrows());

        ImageView backwards = button(activity, 12, 205);
        ImageView cave = button(activity, 2, 205);
        // Tapping row 2 while row 12 plays moves the pause image to row 2.
        tap(backwards);
        tap(cave);
        assertEquals(R.drawable.img_play, imageOf(backwards));
        assertEquals(R.drawable.img_pause, imageOf(cave));
        assertTrue(outputGrows());
        // Rendering halts while the activity is stopped and goes on after restart.
        controller.pause().stop();
        assertFalse(outputGrows());
        controller.restart().resume();
        assertTrue(outputGrows());
        // Three ms past the recording's length the row is reset and rendering has ended.
        realTime(MainActivity.recordTime + 3);
        assertEquals(R.drawable.img_play, imageOf(cave));
        assertFalse(outputGrows());
    }

    @Test
    public void lowBatterySlowsDownOverItsSweepAndASecondPressStopsIt() throws Exception {
        MainActivity activity = recordTone();
        ImageView battery = button(activity, 22, 205);
        tap(battery);
        // The whole sweep plus 100 ms of real time.
        realTime((long) activity.timeBattery + 100);
        short[] played = pcm(output, 0);
        // About timeBattery ms of samples at 44100 Hz, within a tenth of a second; the last tenth
        // crosses zero about 0.3 times as often as the first, so the pitch falls to about 30%.
        assertEquals(activity.timeBattery * RATE / 1000, played.length, RATE * 0.1);
        int first = crossings(played, 0, RATE / 10);
        int last = crossings(played, played.length - RATE / 10, played.length);
        assertEquals(0.3, last / (double) first, 0.05);
        assertEquals(R.drawable.img_play, imageOf(battery));

        // After the sweep has reset the row, a new press starts it again and the next one stops
        // it.
        tap(battery);
        realTime(300);
        assertTrue(outputGrows());
        tap(battery);
        assertFalse(outputGrows());
    }

    @Test
    public void lowBatteryStartsAgainAfterAnotherRowPlayedOverItsSweepInANewList() throws Exception {
        MainActivity activity = recordTone();
        // While the low-battery row plays, row 11 is saved over 500 ms, which opens the file list;
        // after back, row 2 then row 22 are played and rendering must go on.
        tap(button(activity, 22, 205));
        saveAndList(activity, 11, MainActivity.recordTime / 2);
        activity.onBackPressed();
        tap(button(activity, 2, 205));
        tap(button(activity, 22, 205));
        assertTrue(outputGrows());
    }

    private File saveAndList(MainActivity activity, int row, long millis) throws Exception {
        // Tapping save shows the dialog while the effect renders in real time; afterwards the file
        // list shows the new file on top, named after the effect and ending in its row number.
        tap(button(activity, row, 204));
        assertTrue(activity.saveDialog.isShowing());
        realTime(millis);
        assertFalse(activity.saveDialog.isShowing());
        assertTrue(activity.fileView.isShown());
        String name = activity.fileAdapter.getItem(0).toString();
        assertTrue(name, name.startsWith(activity.names[row] + "_") && name.endsWith("_" + row + ".wav"));
        return new File(MainActivity.mRootPath + MainActivity.fileDirectory, name);
    }

    @Test
    public void aSavedEffectIsListedOnTopWithItsLengthAndContent() throws Exception {
        MainActivity activity = recordTone();
        short[] recorded = tone();
        // Row 12 saves the recording reversed: sample i equals recorded sample RATE − 1 − i,
        // within 2.
        short[] backwards = pcm(saveAndList(activity, 12, MainActivity.recordTime), 44);
        assertEquals(RATE, backwards.length);
        for (int i = 0; i < RATE; i++) {
            assertEquals(recorded[RATE - 1 - i], backwards[i], 2);
        }

        activity.onBackPressed();
        assertTrue(activity.listView.isShown());
        // Of two quick save taps only the first, row 11, produces a file, so two files exist with
        // Fast newest, half the recording long.
        tap(button(activity, 11, 204));
        tap(button(activity, 3, 204));
        realTime(MainActivity.recordTime);
        String[] files = activity.readSavedFiles();
        assertEquals(2, files.length);
        assertTrue(files[0], files[0].startsWith("Fast_"));
        assertEquals(RATE / 2, pcm(new File(MainActivity.mRootPath + MainActivity.fileDirectory, files[0]), 44).length);

        activity.onBackPressed();
        // Saving the low-battery row lasts its whole sweep; the file matches the played sweep in
        // length and falling pitch.
        short[] battery = pcm(saveAndList(activity, 22, (long) activity.timeBattery), 44);
        assertEquals(activity.timeBattery * RATE / 1000, battery.length, RATE * 0.1);
        int first = crossings(battery, 0, RATE / 10);
        int last = crossings(battery, battery.length - RATE / 10, battery.length);
        assertEquals(0.3, last / (double) first, 0.05);
    }

    @Test
    public void nothingPlaysBeforeARecordingOrAfterQuit() throws Exception {
        output.delete();
        MainActivity activity = start(Manifest.permission.RECORD_AUDIO);
        // Playing after releaseSystem and before any recording, or after quitting the effects,
        // renders nothing and never creates the output file.
        activity.releaseSystem();
        activity.callPlaySound(5);
        record(activity, tone(), 1000);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        activity.callPlaySound(5);
        assertFalse(outputGrows());
        assertFalse(output.exists());
    }
}
