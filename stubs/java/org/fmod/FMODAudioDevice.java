// Stand-in for FMOD's Java audio device, which is not served here: this machine has no sound
// device, so there is nothing to open.
package org.fmod;

import android.content.Context;

public class FMODAudioDevice {
    public static void init(Context context) {
    }
}
