/*
 * Polls AdapterFileArray.state every 20 ms on the adapter's handler until another screen sets it.
 * State 1 then deletes the current sound and any other nonzero value shares it, and the state
 * returns to 0 for the next round.
 */
package com.ralnerel.MasterVoiceChanger;

class StateRunnable implements Runnable {
    final AdapterFileArray adapterFileArray;

    StateRunnable(AdapterFileArray adapterFileArray) {
        this.adapterFileArray = adapterFileArray;
    }

    public void run() {
        if (AdapterFileArray.state == 0) {
            AdapterFileArray.accessHand(adapterFileArray).postDelayed(adapterFileArray.stateRunnable, 20);
            return;
        }
        AdapterFileArray.accessHand(adapterFileArray).removeCallbacks(adapterFileArray.stateRunnable);
        if (AdapterFileArray.state == 1) {
            AdapterFileArray.deleteSound(adapterFileArray);
        } else {
            AdapterFileArray.shareSound(adapterFileArray);
        }
        AdapterFileArray.state = 0;
    }
}
