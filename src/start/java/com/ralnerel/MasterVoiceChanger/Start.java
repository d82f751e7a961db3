/*
 * Drives the app through a stack of ActivityControllers whose top is the shown screen, with the
 * fakes installed before the launcher activity starts. run sleeps and advances the main looper in
 * equal slices, launching each activity the app starts and popping the top one once it finishes;
 * launch pauses and stops the screen beneath. Each step is followed by a short run and a
 * screenshot, and whatever remains is destroyed top down at the end.
 */
package com.ralnerel.MasterVoiceChanger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravoria.voicechanger.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part, with Robolectric as the device: starts the manifest's launcher activity, runs
 * the main looper in real time, starts each activity the app asks for, and saves a PNG of each
 * screen it reaches under target/start/. Its wall clock is this machine's. Animations are off, as
 * a device's developer options can set them: Robolectric would otherwise run the ripple's whole
 * animation at once, moving the app's clock by seconds. The microphone gives a 440 Hz tone in real
 * time, and the media player learns a saved WAV file's duration from its size. start.grant=true
 * grants the app's runtime permissions first, as an installer can. start.steps lists what a person
 * does, separated by ';': "wait MS", "tap ID" (a view's id, a number or a resource name), "row
 * POSITION ID" (a view of the shown list's row), "back" and "yes" (the dialog's positive button).
 * Without steps it runs for start.seconds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * One slice of both real time and looper time; also the pause after each step and before each
     * screenshot.
     */
    private static final long STEP_MS = 20;
    private final Application application = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screens = new File("target/start");
    /**
     * Numbers screenshots in the order they are taken.
     */
    private int screenCount;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.grant")) {
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ValueAnimator.setDurationScale(0f);
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // listFiles gives null when the folder is missing; that case matches no file, and
            // unlisted sources get null.
            File[] files = new File(MainActivity.mRootPath + MainActivity.fileDirectory).listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (DataSource.toDataSource(file.getPath()).equals(source)) {
                    // Duration in ms from the file size: minus the 44-byte header, 2 bytes per
                    // sample, 44100 samples per second. A file of 88244 bytes gives 88200 × 1000 /
                    // 2 / 44100 = 1000 ms.
                    return new ShadowMediaPlayer.MediaInfo(
                            (int) ((file.length() - 44) * 1000 / 2 / AudioRecorderExt.SAMPLE_RATE), 0);
                }
            }
            return null;
        });
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads so the tone continues without a jump between buffers.
            long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / AudioRecorderExt.SAMPLE_RATE));
                }
                // Sleeps as long as the samples last, so 4410 samples take 100 ms, like a live
                // microphone.
                sleep(size * 1000L / AudioRecorderExt.SAMPLE_RATE);
                return size;
            }
        });
        screens.mkdirs();
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        String steps = System.getProperty("start.steps", "");
        // With no steps the app runs for start.seconds, default 8; the split below then yields one
        // blank step, which is skipped.
        if (steps.trim().isEmpty()) {
            run(1000L * Long.getLong("start.seconds", 8));
        }
        for (String step : steps.split(";")) {
            // Steps after the app has closed its last activity are skipped.
            if (!step.trim().isEmpty() && !stack.isEmpty()) {
                System.out.println("Start: " + step.trim());
                act(step.trim().split("\\s+"));
            }
        }
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    private void act(String[] step) throws Exception {
        Activity top = stack.peek().get();
        if (step[0].equals("wait")) {
            // wait only runs the app; it takes no screenshot.
            run(Long.parseLong(step[1]));
            return;
        } else if (step[0].equals("tap")) {
            tap(find(top.getWindow().getDecorView(), step[1]));
        } else if (step[0].equals("row")) {
            ListView list = shownList(top.getWindow().getDecorView());
            int position = Integer.parseInt(step[1]);
            // Scrolling to the row and running a slice lets the list lay it out; child indexes
            // count from the first visible row, so position 12 with row 9 on top is child 3.
            list.setSelection(position);
            run(STEP_MS);
            tap(find(list.getChildAt(position - list.getFirstVisiblePosition()), step[2]));
        } else if (step[0].equals("back")) {
            top.onBackPressed();
        } else if (step[0].equals("yes")) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // The screenshot is of whatever is on top afterwards, which may be an activity the step
        // opened.
        run(STEP_MS);
        if (!stack.isEmpty()) {
            save(stack.peek().get());
        }
    }

    private View find(View root, String id) {
        // An all-digit id is used as it is; any other text is looked up as an id resource in the
        // app's package.
        int number = id.matches("\\d+") ? Integer.parseInt(id)
                : application.getResources().getIdentifier(id, "id", application.getPackageName());
        return root.findViewById(number);
    }

    /**
     * Depth-first, returning the first ListView that is shown, or null.
     */
    private static ListView shownList(View view) {
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = shownList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Runs the app in real time for the given milliseconds. */
    private void run(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            sleep(STEP_MS);
            // Advancing the looper by the slice just slept keeps the app's timers in pace with
            // real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            // One started activity is handled per slice; intents for other packages are only
            // printed.
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(application.getPackageName())) {
                launch(next);
            } else if (next != null) {
                System.out.println("Start: the app asks the system for " + next);
            } else if (stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                    save(stack.peek().get());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Activity current = stack.isEmpty() ? null : stack.peek().get();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (current != null) {
            ActivityController<? extends Activity> below = stack.pop();
            // An activity that finished while starting this one is destroyed; otherwise it is
            // paused, stopped and kept beneath.
            if (current.isFinishing()) {
                below.pause().stop().destroy();
            } else {
                stack.push(below.pause().stop());
            }
        }
        stack.push(controller);
        System.out.println("Start: " + type.getSimpleName());
        save(controller.get());
    }

    private void save(Activity activity) throws Exception {
        // Idles one slice first so pending layout and drawing reach the views before they are
        // drawn into the bitmap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Names such as 03-MainActivity.png keep the files in order.
        File file = new File(screens, String.format("%02d-%s.png", ++screenCount, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Start: saved " + file);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag rather than dropping it.
            Thread.currentThread().interrupt();
        }
    }
}
