/*
 * Splash screen that reads the two runtime permissions once at creation. After a three-second
 * CountDownTimer, it opens MainActivity when both are granted and PermissionsActivity otherwise.
 * The static isShow is set true in onCreate and false when the timer finishes. onDestroy cancels
 * the timer so the redirect does not fire after the activity is destroyed, and back presses are
 * ignored.
 */
package com.ralnerel.MasterVoiceChanger.settaps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.ralnerel.MasterVoiceChanger.R;
import com.ralnerel.MasterVoiceChanger.utils.Helperss;
import com.dravoria.voicechanger.MainActivity;

public class SplashActivity extends AppCompatActivity {
    public static boolean isShow = true;
    int numberPermissionDenied;
    CountDownTimer timer;
    boolean isPerSe1 = false;
    /**
     * Starts true, and checkPermission2 only ever sets it true, so the timer's choice rests on
     * isPerSe1.
     */
    boolean isPerSe2 = true;
    String[] listPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        Helperss.setColorStatusBar(this, R.color.colorPrimaryDark);
        checkPermission1(false);
        isShow = true;
        // 3000 ms in total with a 1000 ms tick; onTick does nothing, so only onFinish matters.
        this.timer = new CountDownTimer(3000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Uses the permission state read in onCreate; grants made while the splash is
                // showing are not seen.
                if (SplashActivity.this.isPerSe1 && SplashActivity.this.isPerSe2) {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, MainActivity.class));
                } else {
                    SplashActivity.this.startActivity(new Intent(SplashActivity.this, PermissionsActivity.class));
                }
                SplashActivity.this.finish();
                isShow = false;
            }
        }.start();
        if (getPackageName().compareTo("com.ralnerel.MasterVo" + "iceCha" + "nger") != 0) {
            ((String) null).getBytes();
        }
    }

    private void checkPermission2(boolean request) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.isPerSe2 = true;
        } else if (Settings.System.canWrite(this)) {
            this.isPerSe2 = true;
        }
    }

    private void checkPermission1(boolean request) {
        if (!request) {
            checkStatePermission1();
        }
    }

    private void checkStatePermission1() {
        this.numberPermissionDenied = 0;
        for (String selfPermission : this.listPermission) {
            if (ContextCompat.checkSelfPermission(this, selfPermission) != PackageManager.PERMISSION_GRANTED) {
                this.numberPermissionDenied++;
            }
        }
        // For example, storage granted and audio denied gives a count of 1, so isPerSe1 is false
        // and the timer opens PermissionsActivity.
        this.isPerSe1 = this.numberPermissionDenied == 0;
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    public void onBackPressed() {
    }
}
