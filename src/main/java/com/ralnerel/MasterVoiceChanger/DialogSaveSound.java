/*
 * Wraps a title-less, transparent-backed Dialog whose content is the recordsound_dialog layout.
 * The dialog is built once in the constructor and then shown, hidden or queried through the other
 * methods, and once shown it cannot be cancelled by the back key or an outside touch.
 */
package com.ralnerel.MasterVoiceChanger;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.dravoria.voicechanger.MainActivity;

public class DialogSaveSound {
    Context context;
    MainActivity activity;
    Dialog dialog;
    ViewGroup view;

    public DialogSaveSound(Activity activity) {
        // The cast means the constructor accepts only a MainActivity instance; any other Activity
        // throws ClassCastException here.
        this.activity = (MainActivity) activity;
        this.context = activity.getApplicationContext();
        this.dialog = new Dialog(activity);
        // The transparent background lets only the inflated layout show.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.view = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.recordsound_dialog, null);
        this.dialog.setContentView(this.view);
    }

    public void show() {
        this.dialog.setCancelable(false);
        this.dialog.show();
    }

    public void dismiss() {
        try {
            // Any exception from dismiss is swallowed, so callers can call this at any point
            // without handling a failure.
            this.dialog.dismiss();
        } catch (Exception unused) {
        }
    }

    public boolean isShowing() {
        return this.dialog.isShowing();
    }
}
