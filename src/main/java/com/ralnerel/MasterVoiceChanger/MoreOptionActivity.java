/*
 * Options screen for one recording. It takes the file name from the intent, stores it in the
 * static AdapterFileArray.song, and closes on a tap. Delete sets AdapterFileArray.state to 1 and
 * share sets it to 2, values left for code outside this screen to act on, while a tap on the
 * rlMore background only closes the screen.
 */
package com.ralnerel.MasterVoiceChanger;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnerel.MasterVoiceChanger.utils.Helperss;

public class MoreOptionActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Intent extra key; ImageTouchListener puts the full file path under it.
     */
    public static String RESULT_SONGNAME = "songname";
    private String songName = "";
    RelativeLayout rlMore;
    TextView tvDelete;
    TextView tvShare;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_more_option);
        Helperss.setColorStatusBar(this, R.color.colorPrimaryDark);
        this.songName = getIntent().getStringExtra(RESULT_SONGNAME);
        AdapterFileArray.song = this.songName;
        initView();
    }

    private void initView() {
        this.rlMore = findViewById(R.id.rlMore);
        this.tvShare = findViewById(R.id.tvShare);
        this.tvDelete = findViewById(R.id.tvSetDelete);
        this.rlMore.setOnClickListener(this);
        this.tvShare.setOnClickListener(this);
        this.tvDelete.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks from views other than rlMore, tvSetDelete and tvShare fall to default and do
        // nothing, leaving the screen open.
        if (id != R.id.rlMore) {
            switch (id) {
                case R.id.tvSetDelete:
                    AdapterFileArray.state = 1;
                    finish();
                    // The toast is shown with this activity's context right after finish.
                    Toast.makeText(this, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();
                    return;
                case R.id.tvShare:
                    AdapterFileArray.state = 2;
                    finish();
                    return;
                default:
                    return;
            }
        } else {
            finish();
        }
    }
}
