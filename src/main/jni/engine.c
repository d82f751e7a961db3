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
        long i = (long) voice->position;
        float next = i + 1 < voice->length ? voice->samples[i + 1] : 0.0f;
        float value = voice->samples[i] + (next - voice->samples[i]) * (float) (voice->position - i);
        value = value > 1.0f ? 1.0f : value < -1.0f ? -1.0f : value;
        out[written++] = (short) (value * 32767.0f);
        voice->position += voice->step;
    }
    return written;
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

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_setStateCreate(JNIEnv *env, jobject thiz)
{
    set_flag(&paused, 0);
    set_flag(&running, 1);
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

JNIEXPORT void JNICALL Java_com_dravoria_voicechanger_MainActivity_release(JNIEnv *env, jobject thiz)
{
    pthread_mutex_lock(&lock);
    drop_voice(&playing);
    free(recording);
    recording = NULL;
    recordingLength = 0;
    pthread_mutex_unlock(&lock);
}
