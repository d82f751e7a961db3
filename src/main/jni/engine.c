/* The voice engine behind MainActivity's native methods. main() loads a 16-bit PCM WAV as the
   recording; the first call also runs the engine's loop, which renders in real time the playing
   voice to the sound device and the saving voice to its WAV file, until setStateDestroy. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#include "engine.h"

#define BLOCKS_PER_SECOND 100

typedef struct {
    float *samples;
    long length;
    double position;
    double step;
} Voice;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int running;
static int paused;
static int looping;
static float *recording;
static long recordingLength;
static int sampleRate = 44100;
static Voice playing;
static Voice saving;
static FILE *saveFile;
static long savedFrames;
/* playSound toggles: the voice last started stops on its next call unless stopped since. */
static int lastStarted = -1;
static int stoppedSince = 1;

static void drop_voice(Voice *voice)
{
    free(voice->samples);
    memset(voice, 0, sizeof(*voice));
}

/* Writes up to count frames of the voice at its step; returns how many it wrote. */
static int render_voice(Voice *voice, short *out, int count)
{
    int written = 0;
    while (written < count && voice->samples != NULL && voice->position < voice->length) {
        float value = sample_at(voice->samples, voice->length, voice->position);
        value = value > 1.0f ? 1.0f : value < -1.0f ? -1.0f : value;
        out[written++] = (short) (value * 32767.0f);
        voice->position += voice->step;
    }
    return written;
}

/* Renders effect 1 to 23 of the recording into the voice, from its start at the effect's rate. */
static void start_voice(Voice *voice, int effect)
{
    drop_voice(voice);
    if (recording == NULL || effect < 1 || effect > 23)
        return;
    voice->samples = render_effect(effect, recording, recordingLength, sampleRate, &voice->length);
    voice->step = 1.0;
}

static void put_u32(unsigned char *p, unsigned int value)
{
    p[0] = value;
    p[1] = value >> 8;
    p[2] = value >> 16;
    p[3] = value >> 24;
}

/* A 16-bit mono PCM WAV header for dataBytes of samples. */
static void write_header(FILE *file, unsigned int dataBytes)
{
    unsigned char header[44];
    memcpy(header, "RIFF\0\0\0\0WAVEfmt \x10\0\0\0\x01\0\x01\0", 24);
    put_u32(header + 4, 36 + dataBytes);
    put_u32(header + 24, sampleRate);
    put_u32(header + 28, sampleRate * 2);
    memcpy(header + 32, "\x02\0\x10\0data", 8);
    put_u32(header + 40, dataBytes);
    fseek(file, 0, SEEK_SET);
    fwrite(header, 1, 44, file);
    fseek(file, 0, SEEK_END);
}

static void write_frames(const short *frames, int count)
{
    int i;
    for (i = 0; i < count; i++) {
        fputc(frames[i] & 0xff, saveFile);
        fputc((frames[i] >> 8) & 0xff, saveFile);
    }
    savedFrames += count;
}

/* Writes what remains of the saving voice at its current rate and closes the file. */
static void finish_save(void)
{
    short block[4096];
    int count;
    if (saveFile == NULL)
        return;
    while ((count = render_voice(&saving, block, 4096)) > 0)
        write_frames(block, count);
    write_header(saveFile, (unsigned int) savedFrames * 2);
    fclose(saveFile);
    saveFile = NULL;
    drop_voice(&saving);
}

static unsigned int read_u32(const unsigned char *p)
{
    return p[0] | p[1] << 8 | p[2] << 16 | (unsigned int) p[3] << 24;
}

/* Reads a 16-bit PCM WAV as mono samples in [-1, 1]; returns NULL where it can't. */
static float *load_wav(const char *path, long *length, int *rate)
{
    FILE *file = fopen(path, "rb");
    unsigned char header[12], chunk[8], format[16];
    int channels = 0;
    float *samples = NULL;
    if (file == NULL)
        return NULL;
    if (fread(header, 1, 12, file) != 12 || memcmp(header, "RIFF", 4) || memcmp(header + 8, "WAVE", 4)) {
        fclose(file);
        return NULL;
    }
    while (fread(chunk, 1, 8, file) == 8) {
        unsigned int size = read_u32(chunk + 4);
        if (!memcmp(chunk, "fmt ", 4) && size >= 16 && fread(format, 1, 16, file) == 16) {
            channels = format[2] | format[3] << 8;
            *rate = (int) read_u32(format + 4);
            if ((format[0] | format[1] << 8) != 1 || (format[14] | format[15] << 8) != 16)
                break;
            fseek(file, size - 16 + (size & 1), SEEK_CUR);
        } else if (!memcmp(chunk, "data", 4) && channels > 0) {
            long frames = size / 2 / channels, i;
            short *pcm = malloc((size_t) frames * channels * sizeof(short) + 1);
            frames = (long) fread(pcm, sizeof(short) * channels, frames, file);
            samples = malloc((size_t) frames * sizeof(float) + 1);
            for (i = 0; i < frames; i++) {
                long sum = 0;
                int c;
                for (c = 0; c < channels; c++) {
                    unsigned char *bytes = (unsigned char *) &pcm[i * channels + c];
                    sum += (short) (bytes[0] | bytes[1] << 8);
                }
                samples[i] = (float) sum / channels / 32768.0f;
            }
            free(pcm);
            *length = frames;
            break;
        } else {
            fseek(file, size + (size & 1), SEEK_CUR);
        }
    }
    fclose(file);
    return samples;
}

/* Renders 1/BLOCKS_PER_SECOND of a second a round, on the clock, until setStateDestroy. */
static void run_loop(void)
{
    struct timespec next;
    short *block = NULL;
    clock_gettime(CLOCK_MONOTONIC, &next);
    looping = 1;
    while (running) {
        int count = sampleRate / BLOCKS_PER_SECOND;
        block = realloc(block, count * sizeof(short));
        if (!paused)
            output_frames(block, render_voice(&playing, block, count));
        if (saveFile != NULL)
            write_frames(block, render_voice(&saving, block, count));
        pthread_mutex_unlock(&lock);
        next.tv_nsec += 1000000000L / BLOCKS_PER_SECOND;
        if (next.tv_nsec >= 1000000000L) {
            next.tv_nsec -= 1000000000L;
            next.tv_sec++;
        }
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
        pthread_mutex_lock(&lock);
    }
    looping = 0;
    free(block);
}

static void set_flag(int *flag, int value)
{
    pthread_mutex_lock(&lock);
    *flag = value;
    pthread_mutex_unlock(&lock);
}

/* Stops what plays and drops the recording: until the next one there is nothing to play. */
static void drop_recording(void)
{
    drop_voice(&playing);
    stoppedSince = 1;
    free(recording);
    recording = NULL;
    recordingLength = 0;
}

/* A new activity starts a new engine, with no recording yet. */
JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateCreate(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    drop_recording();
    paused = 0;
    running = 1;
    pthread_mutex_unlock(&lock);
}

/* Start resumes the output that stop paused. */
JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateStart(JNIEnv *env, jobject thiz)
{
    set_flag(&paused, 0);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateStop(JNIEnv *env, jobject thiz)
{
    set_flag(&paused, 1);
}

/* Ends the loop, so that the first main() returns. */
JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateDestroy(JNIEnv *env, jobject thiz)
{
    set_flag(&running, 0);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_main(JNIEnv *env, jobject thiz, jstring path)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    long length = 0;
    int rate = sampleRate;
    float *samples = load_wav(name, &length, &rate);
    (*env)->ReleaseStringUTFChars(env, path, name);
    pthread_mutex_lock(&lock);
    free(recording);
    recording = samples;
    recordingLength = length;
    if (samples != NULL && rate > 0)
        sampleRate = rate;
    if (running && !looping)
        run_loop();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_playSound(JNIEnv *env, jobject thiz, jint effect)
{
    pthread_mutex_lock(&lock);
    if (effect == lastStarted && !stoppedSince) {
        drop_voice(&playing);
        stoppedSince = 1;
    } else {
        start_voice(&playing, effect);
        lastStarted = effect;
        stoppedSince = 0;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_releaseSound(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    drop_voice(&playing);
    stoppedSince = 1;
    pthread_mutex_unlock(&lock);
}

/* The playing voice's rate becomes frequencyFactor / 10 of its effect's rate. */
JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_updateFreq(JNIEnv *env, jobject thiz, jint frequencyFactor)
{
    pthread_mutex_lock(&lock);
    playing.step = frequencyFactor / 10.0;
    pthread_mutex_unlock(&lock);
}

/* Starts writing effect type - 100 to the WAV file at path, in real time; a save still under way
   is finished first. */
JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_saveSound(JNIEnv *env, jobject thiz, jint type, jstring path)
{
    const char *name = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&lock);
    finish_save();
    saveFile = fopen(name, "wb");
    if (saveFile != NULL) {
        write_header(saveFile, 0);
        savedFrames = 0;
        start_voice(&saving, type - 100);
    }
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, path, name);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_updateFreqSave(JNIEnv *env, jobject thiz, jint frequencyFactor)
{
    pthread_mutex_lock(&lock);
    saving.step = frequencyFactor / 10.0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_releaseSave(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    finish_save();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_release(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    drop_recording();
    pthread_mutex_unlock(&lock);
}
