/*
 * Touch handler for a row's options image. When the finger is released, it builds the full path of
 * the file at its row, opens MoreOptionActivity with that path, and starts the adapter's
 * stateRunnable polling so the delete or share choice made there is acted on later.
 */
package com.ralnerel.MasterVoiceChanger;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.dravoria.voicechanger.MainActivity;

class ImageTouchListener implements View.OnTouchListener {
    final int position;
    final AdapterFileArray adapterFileArray;

    ImageTouchListener(AdapterFileArray adapterFileArray, int position) {
        this.adapterFileArray = adapterFileArray;
        this.position = position;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() != MotionEvent.ACTION_DOWN && motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // The path joins mRootPath, fileDirectory and the row's file name with no separator
            // added here, so any separators must already be in those values.
            String path = MainActivity.mRootPath + MainActivity.fileDirectory + AdapterFileArray.accessValues(adapterFileArray)[position];
            Intent intent = new Intent(AdapterFileArray.accessContext(adapterFileArray), MoreOptionActivity.class);
            intent.putExtra(MoreOptionActivity.RESULT_SONGNAME, path);
            AdapterFileArray.accessContext(adapterFileArray).startActivity(intent);
            // A zero delay runs stateRunnable on the handler's next pass, and it then re-posts
            // itself until a state is chosen.
            AdapterFileArray.accessHand(adapterFileArray).postDelayed(adapterFileArray.stateRunnable, 0);
        }
        return true;
    }
}
