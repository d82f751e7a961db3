/*
 * Captures microphone audio on a background thread and streams it into a WAV file, then rewrites
 * the header with the real sizes. Callers go setOutputFile, prepare, start, stop and release; each
 * step checks the state and returns silently when called out of order. The volatile state is the
 * only signal between the caller's thread and the read thread: stop sets it, then joins the thread
 * before touching the file.
 */
package com.ralnerel.MasterVoiceChanger;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into a WAV file: 16-bit mono PCM through AudioRecord. The header's sizes
 * are written once the recording stops. A second stop or release does nothing.
 */
public class AudioRecorderExt {
    private static final String TAG = AudioRecorderExt.class.getSimpleName();
    public static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private enum State { INITIALIZING, READY, RECORDING, STOPPED, RELEASED }

    /**
     * Volatile because the read thread polls it in its loop while stop sets it from the caller's
     * thread.
     */
    private volatile State state = State.INITIALIZING;
    private AudioRecord audioRecord;
    private RandomAccessFile randomAccessWriter;
    private String filePath;
    private int bufferSize;
    /**
     * Bytes of PCM written after the 44-byte header; only the read thread adds to it, and stop
     * reads it after joining that thread.
     */
    private int payloadSize;
    private Thread readThread;

    /**
     * recordingCompressed false gives the uncompressed recorder that writes WAV: the voice engine
     * reads record.wav as PCM.
     */
    public static AudioRecorderExt getInstanse(Boolean recordingCompressed) {
        return new AudioRecorderExt();
    }

    private AudioRecorderExt() {
        // At least 100 ms of audio: SAMPLE_RATE / 10 * 2 = 4410 samples × 2 bytes = 8820 bytes.
        // Math.max also replaces the negative error codes getMinBufferSize can return.
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 10 * 2);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    public void setOutputFile(String path) {
        if (state == State.INITIALIZING) {
            filePath = path;
        }
    }

    /**
     * Opens the output file and writes a header whose sizes stop() fills in.
     */
    public void prepare() {
        // If opening fails, state stays INITIALIZING, so start and stop then do nothing.
        if (state != State.INITIALIZING || filePath == null) {
            return;
        }
        try {
            randomAccessWriter = new RandomAccessFile(filePath, "rw");
            // Truncates an existing file so no bytes from an older, longer recording trail the new
            // data.
            randomAccessWriter.setLength(0);
            writeHeader();
            payloadSize = 0;
            state = State.READY;
        } catch (IOException e) {
            Log.e(TAG, "cannot open " + filePath, e);
        }
    }

    public void start() {
        if (state != State.READY) {
            return;
        }
        audioRecord.startRecording();
        state = State.RECORDING;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                readAudio();
            }
        }, "AudioRecorderExt");
        readThread.start();
    }

    private void readAudio() {
        short[] samples = new short[bufferSize / 2];
        byte[] bytes = new byte[bufferSize];
        while (state == State.RECORDING) {
            int count = audioRecord.read(samples, 0, samples.length);
            // Zero or a negative error code from read writes nothing; the loop yields and tries
            // again while still recording.
            if (count <= 0) {
                Thread.yield();
                continue;
            }
            for (int i = 0; i < count; i++) {
                // Little-endian, as WAV requires: the sample 0x1234 is stored as 0x34 then 0x12,
                // and -1 as 0xFF, 0xFF.
                bytes[2 * i] = (byte) samples[i];
                bytes[2 * i + 1] = (byte) (samples[i] >> 8);
            }
            try {
                randomAccessWriter.write(bytes, 0, 2 * count);
                payloadSize += 2 * count;
            } catch (IOException e) {
                Log.e(TAG, "cannot write " + filePath, e);
                return;
            }
        }
    }

    /**
     * Ends the recording and writes the sizes into the header.
     */
    public void stop() {
        if (state != State.RECORDING) {
            return;
        }
        // Setting STOPPED ends the read loop after its current read; the join then waits so
        // payloadSize is final and no write runs during the header rewrite. An interrupt only
        // restores the flag.
        state = State.STOPPED;
        try {
            readThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        try {
            writeHeader();
            randomAccessWriter.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot finish " + filePath, e);
        }
    }

    public void release() {
        if (state == State.RELEASED) {
            return;
        }
        // A recording is finished through stop so its header is complete; a READY file holds only
        // the zero-size header and is just closed.
        if (state == State.RECORDING) {
            stop();
        } else if (state == State.READY) {
            try {
                randomAccessWriter.close();
            } catch (IOException e) {
                Log.e(TAG, "cannot close " + filePath, e);
            }
        }
        audioRecord.release();
        state = State.RELEASED;
    }

    /**
     * Writes the 44-byte PCM header: RIFF size 36 + payloadSize, a 16-byte fmt chunk (format 1,
     * one channel, 44100 Hz, 88200 bytes per second, 2-byte frames of 16 bits), then the data
     * size. For 8820 data bytes the RIFF size is 8856. RandomAccessFile writes big-endian, so each
     * number is byte-reversed; the final seek leaves the pointer after the data.
     */
    private void writeHeader() throws IOException {
        randomAccessWriter.seek(0);
        randomAccessWriter.writeBytes("RIFF");
        randomAccessWriter.writeInt(Integer.reverseBytes(36 + payloadSize));
        randomAccessWriter.writeBytes("WAVEfmt ");
        randomAccessWriter.writeInt(Integer.reverseBytes(16));
        randomAccessWriter.writeShort(Short.reverseBytes((short) 1));
        randomAccessWriter.writeShort(Short.reverseBytes((short) 1));
        randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        randomAccessWriter.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        randomAccessWriter.writeShort(Short.reverseBytes((short) 2));
        randomAccessWriter.writeShort(Short.reverseBytes((short) 16));
        randomAccessWriter.writeBytes("data");
        randomAccessWriter.writeInt(Integer.reverseBytes(payloadSize));
        randomAccessWriter.seek(HEADER_SIZE + payloadSize);
    }
}
