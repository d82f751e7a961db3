package com.ralnerel.MasterVoiceChanger;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The host's part, with Robolectric as the device: starts the manifest's launcher activity, runs
 * the main looper in real time, starts each activity the app asks for, and saves a PNG of each
 * screen it reaches under target/start/. The microphone gives silence in real time. Runs for
 * start.seconds; start.grant=true grants the app's runtime permissions first, as an installer can.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private static final long STEP_MS = 20;
    private final Application application = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private final File screens = new File("target/start");
    private int screenCount;

    @Test
    public void start() throws Exception {
        if (Boolean.getBoolean("start.grant")) {
            shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
                java.util.Arrays.fill(buffer, offset, offset + size, (short) 0);
                sleep(size * 1000L / AudioRecorderExt.SAMPLE_RATE);
                return size;
            }
        });
        screens.mkdirs();
        launch(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        long end = System.currentTimeMillis() + 1000L * Long.getLong("start.seconds", 8);
        while (System.currentTimeMillis() < end && !stack.isEmpty()) {
            sleep(STEP_MS);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            Intent next = shadowOf(application).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(application.getPackageName())) {
                launch(next);
            } else if (stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                    save(stack.peek().get());
                }
            }
        }
        while (!stack.isEmpty()) {
            stack.pop().pause().stop().destroy();
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        Activity current = stack.isEmpty() ? null : stack.peek().get();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (current != null) {
            ActivityController<? extends Activity> below = stack.pop();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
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
            Thread.currentThread().interrupt();
        }
    }
}
