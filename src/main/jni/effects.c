/* The 23 voice effects of the effects list, built from a few shared primitives. Each output lasts
   the recording's length times the factor that AdapterSimpleArray's timers expect. */
#include <math.h>
#include <stdlib.h>
#include <string.h>

#include "engine.h"

#define TWO_PI 6.28318530717958647692

typedef struct {
    float *samples;
    long length;
    int rate;
} Sound;

float sample_at(const float *samples, long length, double position)
{
    long i = (long) floor(position);
    float a = i >= 0 && i < length ? samples[i] : 0.0f;
    float b = i + 1 >= 0 && i + 1 < length ? samples[i + 1] : 0.0f;
    return a + (b - a) * (float) (position - i);
}

static void replace(Sound *sound, float *samples, long length)
{
    free(sound->samples);
    sound->samples = samples;
    sound->length = length;
}

/* Plays faster by speed / slower: pitch and length change together, as a tape would. */
static void change_rate(Sound *sound, long speed, long slower)
{
    long length = sound->length * slower / speed, i;
    float *out = malloc((size_t) length * sizeof(float) + 1);
    for (i = 0; i < length; i++)
        out[i] = sample_at(sound->samples, sound->length, (double) i * speed / slower);
    replace(sound, out, length);
}

/* Shifts the pitch by ratio and keeps the length: two taps of a delay line sweep across a 50 ms
   window, each faded in and out, so that together they read the input at ratio times its speed. */
static void pitch_shift(Sound *sound, double ratio)
{
    double window = sound->rate / 20.0, delay = 0.0;
    float *out = malloc((size_t) sound->length * sizeof(float) + 1);
    long i;
    int tap;
    for (i = 0; i < sound->length; i++) {
        out[i] = 0.0f;
        for (tap = 0; tap < 2; tap++) {
            double d = fmod(delay + tap * window / 2.0, window);
            double weight = 1.0 - fabs(2.0 * d / window - 1.0);
            out[i] += (float) weight * sample_at(sound->samples, sound->length, i - d);
        }
        delay = fmod(delay + 1.0 - ratio + window, window);
    }
    replace(sound, out, sound->length);
}

/* Repeats the sound every seconds, each time gain as loud. */
static void echo(Sound *sound, double seconds, float gain)
{
    long delay = (long) (seconds * sound->rate), i;
    for (i = delay; i < sound->length; i++)
        sound->samples[i] += gain * sound->samples[i - delay];
    for (i = 0; i < sound->length; i++)
        sound->samples[i] *= 1.0f - gain / 2.0f;
}

/* One-pole filters: low_pass keeps what lies below hertz, high_pass what lies above. */
static void filter(Sound *sound, double hertz, int high)
{
    float a = (float) (1.0 - exp(-TWO_PI * hertz / sound->rate)), low = 0.0f;
    long i;
    for (i = 0; i < sound->length; i++) {
        low += a * (sound->samples[i] - low);
        sound->samples[i] = high ? sound->samples[i] - low : low;
    }
}

static void low_pass(Sound *sound, double hertz)
{
    filter(sound, hertz, 0);
}

static void high_pass(Sound *sound, double hertz)
{
    filter(sound, hertz, 1);
}

/* Swells the loudness hertz times a second, by depth. */
static void tremolo(Sound *sound, double hertz, float depth)
{
    long i;
    for (i = 0; i < sound->length; i++)
        sound->samples[i] *= 1.0f - depth * (float) (0.5 + 0.5 * sin(TWO_PI * hertz * i / sound->rate));
}

/* Multiplies by a sine of hertz, mixed with the dry sound by mix. */
static void ring_modulate(Sound *sound, double hertz, float mix)
{
    long i;
    for (i = 0; i < sound->length; i++)
        sound->samples[i] *= 1.0f - mix + mix * (float) sin(TWO_PI * hertz * i / sound->rate);
}

/* A delay of seconds, swinging by depth seconds hertz times a second, mixed with the dry sound by
   mix: a chorus, a flanger or, with mix 1, a vibrato. */
static void modulated_delay(Sound *sound, double seconds, double depth, double hertz, float mix)
{
    float *out = malloc((size_t) sound->length * sizeof(float) + 1);
    long i;
    for (i = 0; i < sound->length; i++) {
        double delay = (seconds + depth * sin(TWO_PI * hertz * i / sound->rate)) * sound->rate;
        out[i] = (1.0f - mix) * sound->samples[i] + mix * sample_at(sound->samples, sound->length, i - delay);
    }
    replace(sound, out, sound->length);
}

static void reverse(Sound *sound)
{
    long i;
    for (i = 0; i < sound->length / 2; i++) {
        float first = sound->samples[i];
        sound->samples[i] = sound->samples[sound->length - 1 - i];
        sound->samples[sound->length - 1 - i] = first;
    }
}

/* Soft clipping: the louder, the flatter. */
static void clip(Sound *sound, float drive)
{
    long i;
    for (i = 0; i < sound->length; i++)
        sound->samples[i] = tanhf(drive * sound->samples[i]) / tanhf(drive);
}

/* Adds milliseconds of silence at the end, for a tail. */
static void extend(Sound *sound, long milliseconds)
{
    long length = sound->length + milliseconds * sound->rate / 1000;
    float *out = calloc((size_t) length + 1, sizeof(float));
    memcpy(out, sound->samples, (size_t) sound->length * sizeof(float));
    replace(sound, out, length);
}

float *render_effect(int effect, const float *in, long n, int rate, long *length)
{
    Sound sound;
    sound.samples = malloc((size_t) n * sizeof(float) + 1);
    sound.length = n;
    sound.rate = rate;
    memcpy(sound.samples, in, (size_t) n * sizeof(float));
    switch (effect) {
    case 1: /* Drunk */
        change_rate(&sound, 1, 2);
        modulated_delay(&sound, 0.012, 0.010, 1.2, 1.0f);
        break;
    case 2: /* Cave */
        extend(&sound, 3);
        echo(&sound, 0.12, 0.5f);
        low_pass(&sound, 3000);
        break;
    case 3: /* Monster */
        change_rate(&sound, 1, 2);
        pitch_shift(&sound, 0.8);
        clip(&sound, 3.0f);
        break;
    case 4: /* Squirrel */
        change_rate(&sound, 5, 3);
        break;
    case 5: /* Helium */
        pitch_shift(&sound, 1.7);
        break;
    case 6: /* Hexafluoride */
        pitch_shift(&sound, 0.55);
        break;
    case 7: /* Bear */
        pitch_shift(&sound, 0.7);
        low_pass(&sound, 1200);
        break;
    case 8: /* Robot */
        change_rate(&sound, 9, 10);
        ring_modulate(&sound, 50, 1.0f);
        echo(&sound, 0.012, 0.6f);
        break;
    case 9: /* Chorus */
        modulated_delay(&sound, 0.025, 0.008, 0.8, 0.5f);
        break;
    case 10: /* Death */
        change_rate(&sound, 2, 3);
        echo(&sound, 0.3, 0.4f);
        low_pass(&sound, 2000);
        break;
    case 11: /* Fast */
        change_rate(&sound, 2, 1);
        break;
    case 12: /* Backwards */
        reverse(&sound);
        break;
    case 13: /* Kid */
        pitch_shift(&sound, 1.35);
        high_pass(&sound, 200);
        break;
    case 14: /* Alien */
        ring_modulate(&sound, 220, 0.5f);
        modulated_delay(&sound, 0.003, 0.002, 0.5, 0.5f);
        break;
    case 15: /* Bathroom */
        echo(&sound, 0.045, 0.55f);
        echo(&sound, 0.031, 0.4f);
        break;
    case 16: /* Bee */
        change_rate(&sound, 9, 5);
        tremolo(&sound, 40, 0.8f);
        break;
    case 17: /* Old radio */
        high_pass(&sound, 500);
        low_pass(&sound, 2500);
        clip(&sound, 4.0f);
        break;
    case 18: /* Underwater */
        low_pass(&sound, 400);
        low_pass(&sound, 400);
        modulated_delay(&sound, 0.010, 0.004, 0.7, 1.0f);
        break;
    case 19: /* Fan */
        tremolo(&sound, 14, 0.9f);
        break;
    case 20: /* Telephone */
        high_pass(&sound, 300);
        high_pass(&sound, 300);
        low_pass(&sound, 3400);
        low_pass(&sound, 3400);
        break;
    case 21: /* Space */
        echo(&sound, 0.25, 0.55f);
        modulated_delay(&sound, 0.005, 0.004, 0.3, 0.5f);
        break;
    case 22: /* Low battery: MainActivity sweeps its rate down */
        low_pass(&sound, 2000);
        break;
    case 23: /* Wolf */
        change_rate(&sound, 1, 2);
        echo(&sound, 0.18, 0.5f);
        high_pass(&sound, 150);
        break;
    }
    *length = sound.length;
    return sound.samples;
}
