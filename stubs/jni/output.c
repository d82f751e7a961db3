/* Stand-in for the sound device, which this machine lacks: it takes the engine's frames and, where
   the environment variable VOICE_OUTPUT names a file, appends them to it as 16-bit PCM, as a
   loopback device would. */
#include <stdio.h>
#include <stdlib.h>

#include "../../src/main/jni/engine.h"

void output_frames(const short *frames, int count)
{
    const char *path = getenv("VOICE_OUTPUT");
    FILE *file;
    if (path == NULL || count <= 0)
        return;
    file = fopen(path, "ab");
    if (file != NULL) {
        fwrite(frames, sizeof(short), count, file);
        fclose(file);
    }
}
