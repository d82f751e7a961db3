/*
 * Shows the settings layout and tints the status bar with the dark primary colour through
 * Helperss; it keeps no state of its own.
 */
package com.ralnerel.MasterVoiceChanger.settaps;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralnerel.MasterVoiceChanger.R;
import com.ralnerel.MasterVoiceChanger.utils.Helperss;

/**
 * Opened by the menu icon of the record screen.
 */
public class SettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        Helperss.setColorStatusBar(this, R.color.colorPrimaryDark);
    }
}
