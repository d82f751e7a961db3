package com.dravoria.voicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application application = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;

    /** Feeds the microphone the given samples once, then nothing. */
    public static void feedMicrophone(final short[] samples) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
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
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    MainActivity start(String... permissions) {
        shadowOf(application).grantPermissions(permissions);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Records the samples for recordMillis on the looper's clock; the engine then loads them. */
    static void record(MainActivity activity, short[] samples, long recordMillis) throws Exception {
        feedMicrophone(samples);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        File wav = new File(MainActivity.mRecordFile);
        while (wav.length() < 44 + 2L * samples.length) {
            Thread.sleep(5);
        }
        idle(recordMillis);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        Thread.sleep(200);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        ShadowAudioRecord.clearSource();
        AdapterFileArray.state = 0;
        MainActivity.saving = false;
    }

    @Test
    public void recordsAVoiceAndOpensTheEffectsList() throws Exception {
        MainActivity activity = start(Manifest.permission.RECORD_AUDIO);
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
        while (wav.length() < 44 + 2 * samples.length) {
            Thread.sleep(5);
        }
        idle(1500);
        touch(activity.recordView, MotionEvent.ACTION_DOWN);
        assertEquals(SystemClock.elapsedRealtime() - activity.meter.getBase(), MainActivity.recordTime);
        assertEquals(R.drawable.img_for_start, imageOf(activity.recordView));
        assertFalse(activity.rippleView.isRippleAnimationRunning());
        assertTrue(activity.listView.isShown());
        assertEquals(24, activity.listView.getAdapter().getCount());

        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(2 * samples.length, data.getInt(40));
        assertEquals(samples[4000], data.getShort(44 + 8000));
    }

    @Test
    public void theFirstTapWithoutTheMicrophoneOnlyAsksForIt() {
        MainActivity activity = start();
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
        Files.write(file.toPath(), new byte[100]);
        file.setLastModified(modified);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        return file;
    }

    @Test
    public void theFolderButtonListsSavedFilesNewestFirstAndPlaysThem() throws Exception {
        MainActivity activity = start();
        tap(activity.savedView);
        assertEquals(application.getString(R.string.you_haverecord), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.fileView.isShown());

        savedFile("Cave_2026_3_4_9_5_10_2.wav", 1000000);
        savedFile("Robot_2026_12_17_14_7_0_8.wav", 2000000);
        tap(activity.savedView);
        assertTrue(activity.fileView.isShown());
        ViewGroup newest = (ViewGroup) activity.fileAdapter.getView(0, null, activity.fileView);
        assertEquals("Robot", ((TextView) newest.findViewById(204)).getText().toString());
        assertEquals("14:07 17/12/2026", ((TextView) newest.findViewById(205)).getText().toString());
        TextView meter = newest.findViewById(206);
        assertEquals("00:02:500", meter.getText().toString());
        assertEquals(R.drawable.img_robot, imageOf((ImageView) newest.findViewById(202)));

        ImageView play = newest.findViewById(208);
        tap(play);
        assertTrue(MainActivity.mPlayer.isPlaying());
        assertEquals(R.drawable.img_pause, imageOf(play));
        idle(300);
        assertEquals("00:02:200", meter.getText().toString());

        ViewGroup older = (ViewGroup) activity.fileAdapter.getView(1, null, activity.fileView);
        assertEquals(R.drawable.img_cave, imageOf((ImageView) older.findViewById(202)));
        tap(older.findViewById(208));
        assertEquals(R.drawable.img_play, imageOf(play));
        assertEquals("00:02:500", meter.getText().toString());
        assertTrue(MainActivity.mPlayer.isPlaying());
        tap(older.findViewById(208));
        assertFalse(MainActivity.mPlayer.isPlaying());

        activity.onBackPressed();
        assertTrue(activity.recordView.isShown());
    }

    /** Taps a file row's more icon and chooses an option on the screen that opens. */
    private void choose(MainActivity activity, int row, int option) {
        tap(activity.fileAdapter.getView(row, null, activity.fileView).findViewById(207));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreOptionActivity.class.getName(), more.getComponent().getClassName());
        idle(100);
        Robolectric.buildActivity(MoreOptionActivity.class, more).setup().get().findViewById(option).performClick();
        idle(40);
    }

    @Test
    public void moreDeletesOrSharesTheRowsFile() throws Exception {
        MainActivity activity = start();
        File cave = savedFile("Cave_2026_3_4_9_5_10_2.wav", 1000000);
        File robot = savedFile("Robot_2026_12_17_14_7_0_8.wav", 2000000);
        tap(activity.savedView);

        choose(activity, 1, R.id.tvSetDelete);
        assertFalse(cave.exists());
        assertEquals(1, activity.fileAdapter.getCount());

        AdapterFileArray adapter = activity.fileAdapter;
        assertTrue(robot.delete());
        choose(activity, 0, R.id.tvSetDelete);
        assertEquals(adapter, activity.fileAdapter);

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
        record(activity, new short[441], 500);
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(MainActivity.released);
        assertTrue(activity.recordView.isShown());

        activity.onBackPressed();
        assertEquals(application.getString(R.string.click_back_again), ShadowToast.getTextOfLatestToast());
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
        controller = null;
        Robolectric.buildActivity(Renamed.class).create();
    }

    @Test
    public void backTogglesThePromoDialogWhoseButtonsCountAndFinish() {
        MainActivity activity = start();
        activity.createEndPromoDialog();
        activity.onBackPressed();
        assertTrue(activity.endPromoDialog.isShowing());
        activity.onBackPressed();
        assertFalse(activity.endPromoDialog.isShowing());

        activity.endPromoDialog.findViewById(100).performClick();
        assertEquals(1, activity.getNoCount());
        assertTrue(activity.isFinishing());
        activity.endPromoDialog.findViewById(101).performClick();
        assertEquals(1, activity.getAdChoice());
    }
}
