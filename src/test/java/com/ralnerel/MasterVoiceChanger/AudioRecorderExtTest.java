/*
 * Checks that AudioRecorderExt, fed samples through Robolectric's shadow AudioRecord, writes them
 * into a mono 16-bit PCM WAV file whose header sizes match the data. It also checks that a second
 * stop and release after the first do not throw. The shadow's source is cleared after each test so
 * later tests do not read these samples.
 */
package com.ralnerel.MasterVoiceChanger;

import static org.junit.Assert.assertEquals;

import com.dravoria.voicechanger.MainActivityTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderExtTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearSource() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void writesTheMicrophoneSamplesAsAWavFileAndStopsOnce() throws Exception {
        short[] fed = new short[30000];
        for (int i = 0; i < fed.length; i++) {
            // Spreads values across the short range: sample 0 is -20000, while sample 29999 is
            // 189993, which the cast wraps to -6615.
            fed[i] = (short) (i * 7 - 20000);
        }
        MainActivityTest.feedMicrophone(fed);
        File wav = folder.newFile("record.wav");
        AudioRecorderExt recorder = AudioRecorderExt.getInstanse(false);
        recorder.setOutputFile(wav.getPath());
        recorder.prepare();
        recorder.start();
        // Polls until the 44-byte header plus 2 bytes per sample, 60044 bytes here, are on disk;
        // start returns before the data is written, so stopping earlier would cut the file short.
        while (wav.length() < 44 + 2 * fed.length) {
            Thread.sleep(5);
        }
        recorder.stop();
        recorder.release();
        recorder.stop();
        recorder.release();

        ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(44 + 2 * fed.length, data.capacity());
        assertEquals(0x46464952, data.getInt(0));
        // The RIFF size counts everything after its own first 8 bytes, so 36 header bytes plus the
        // 60000 data bytes.
        assertEquals(36 + 2 * fed.length, data.getInt(4));
        assertEquals(1, data.getShort(20));
        assertEquals(1, data.getShort(22));
        assertEquals(AudioRecorderExt.SAMPLE_RATE, data.getInt(24));
        assertEquals(16, data.getShort(34));
        assertEquals(2 * fed.length, data.getInt(40));
        for (int i = 0; i < fed.length; i++) {
            assertEquals(fed[i], data.getShort(44 + 2 * i));
        }
    }
}
