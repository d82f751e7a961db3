/*
 * Runs once a clip's playback time has passed. If the shared player is still playing, it turns the
 * active row's button back to play, restores the row's saved meter text, stops the meter updates,
 * and stops and resets the player so it can take a new data source.
 */
package com.ralnerel.MasterVoiceChanger;

import android.util.Log;

import com.dravoria.voicechanger.MainActivity;

class PlayEndRunnable implements Runnable {
    final AdapterFileArray adapterFileArray;

    PlayEndRunnable(AdapterFileArray adapterFileArray) {
        this.adapterFileArray = adapterFileArray;
    }

    public void run() {
        if (MainActivity.mPlayer != null && MainActivity.mPlayer.isPlaying()) {
            Log.d("hieptb", "0:  - " + adapterFileArray.activeMeter);
            adapterFileArray.activeView.setTag("play");
            adapterFileArray.activeView.setImageResource(R.drawable.img_play);
            adapterFileArray.activeView = null;
            adapterFileArray.activeMeterView.setText(adapterFileArray.activeMeter);
            AdapterFileArray.accessHand(adapterFileArray).removeCallbacks(adapterFileArray.meterRunnable);
            MainActivity.mPlayer.stop();
            MainActivity.mPlayer.reset();
        }
    }
}
