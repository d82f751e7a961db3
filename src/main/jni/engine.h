/* The parts of the voice engine that meet: the sound device and the effects. */
#ifndef ENGINE_H
#define ENGINE_H

/* The sound device: takes count frames of 16-bit mono PCM at the recording's rate. */
void output_frames(const short *frames, int count);

/* Effect 1 to 23 of the n samples at in, sampled at rate: a new buffer of *length samples. */
float *render_effect(int effect, const float *in, long n, int rate, long *length);

/* The sample at a fractional position, by linear interpolation; silence outside. */
float sample_at(const float *samples, long length, double position);

#endif
