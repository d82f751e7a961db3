/*
 * Play/pause toggle for one recording row, chosen by the tag string of the tapped view. On release
 * over a "play" tag, it stops any other active row, records this row in the adapter's shared
 * fields, starts the meter updates and plays the file. On any other tag, it stops and clears the
 * active row. PlayEndRunnable reads and resets the same shared fields, activeView, activePos,
 * activeMeterView and activeMeter.
 */
package com.ralnerel.MasterVoiceChanger;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravoria.voicechanger.MainActivity;

class PlayTouchListener implements View.OnTouchListener {
    final int position;
    final ImageView imageView;
    final TextView textView;
    final AdapterFileArray adapterFileArray;

    PlayTouchListener(AdapterFileArray adapterFileArray, int position, ImageView imageView, TextView textView) {
        this.adapterFileArray = adapterFileArray;
        this.position = position;
        this.imageView = imageView;
        this.textView = textView;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Acts only on ACTION_UP. Down and move events do nothing, but every event is still
        // consumed by returning true.
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // == compares identity, so the tag must come from the "play" literal; string literals
            // are interned, which makes the literals set in these classes match.
            if (view.getTag() == "play") {
                MainActivity.savePlayed = true;
                // A different row was active: for example, with row 3 playing and row 5 tapped,
                // row 3's icon and meter text are reset, the player stopped, and both pending
                // callbacks cancelled before row 5 starts.
                if (!(adapterFileArray.activeView == null || position == adapterFileArray.activePos)) {
                    adapterFileArray.activeView.setTag("play");
                    adapterFileArray.activeView.setImageResource(R.drawable.img_play);
                    adapterFileArray.activeMeterView.setText(adapterFileArray.activeMeter);
                    if (MainActivity.mPlayer != null && MainActivity.mPlayer.isPlaying()) {
                        MainActivity.mPlayer.stop();
                        MainActivity.mPlayer.reset();
                    }
                    AdapterFileArray.accessHand(adapterFileArray).removeCallbacks(adapterFileArray.playEndRunnable);
                    AdapterFileArray.accessHand(adapterFileArray).removeCallbacks(adapterFileArray.meterRunnable);
                }
                imageView.setImageResource(R.drawable.img_pause);
                imageView.setTag("pause");
                adapterFileArray.activeView = imageView;
                adapterFileArray.activePos = position;
                adapterFileArray.activeMeterView = textView;
                // The meter text before playback is saved so it can be put back when playback
                // stops.
                adapterFileArray.activeMeter = adapterFileArray.activeMeterView.getText().toString();
                AdapterFileArray.accessHand(adapterFileArray).postDelayed(adapterFileArray.meterRunnable, adapterFileArray.meterStep);
                try {
                    // setDataSource needs the player in its idle state, which the stop and reset
                    // calls provide. Any exception while loading or starting is swallowed, and the
                    // row still shows pause.
                    MainActivity.mPlayer.setDataSource(MainActivity.mRootPath + MainActivity.fileDirectory + AdapterFileArray.accessValues(adapterFileArray)[position]);
                    MainActivity.mPlayer.prepare();
                    MainActivity.mPlayer.start();
                    // Schedules playEndRunnable for when the clip's duration has passed, to reset
                    // the row.
                    AdapterFileArray.accessHand(adapterFileArray).postDelayed(adapterFileArray.playEndRunnable, MainActivity.mPlayer.getDuration());
                    return true;
                } catch (Exception unused) {
                    return true;
                }
            }
            // Reached for a non-"play" tag; this path needs activeView and activeMeterView set,
            // which a prior play tap provides.
            AdapterFileArray.accessHand(adapterFileArray).removeCallbacks(adapterFileArray.playEndRunnable);
            AdapterFileArray.accessHand(adapterFileArray).removeCallbacks(adapterFileArray.meterRunnable);
            adapterFileArray.activeView.setTag("play");
            adapterFileArray.activeView.setImageResource(R.drawable.img_play);
            adapterFileArray.activeView = null;
            // -1 matches no row position, so no row counts as active afterwards.
            adapterFileArray.activePos = -1;
            adapterFileArray.activeMeterView.setText(adapterFileArray.activeMeter);
            if (!(MainActivity.mPlayer == null || !MainActivity.mPlayer.isPlaying())) {
                MainActivity.mPlayer.stop();
                MainActivity.mPlayer.reset();
            }
        }
        return true;
    }
}
