/*
 * Runs the one screen of a voice recorder and changer. A record page, a voice list page and a
 * saved-files page share one RelativeLayout, and the code switches between them only by changing
 * view visibility. A tap on the mic records into mRecordFile through AudioRecorderExt. Stopping
 * hands that file to the native library through main: on the FMOD thread the first time, directly
 * after that. It then shows the voice list. callPlaySound and callSaveSound pass a sound number to
 * native playSound and saveSound, and Handler runnables step the frequency for sounds 22 and 122
 * on a schedule built from the recording length. Lifecycle callbacks go to native state functions,
 * with permissions, SharedPreferences counters, ad consent and interstitials handled around this
 * flow.
 */
package com.dravoria.voicechanger;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnerel.MasterVoiceChanger.AdapterFileArray;
import com.ralnerel.MasterVoiceChanger.AdapterSimpleArray;
import com.ralnerel.MasterVoiceChanger.AudioRecorderExt;
import com.ralnerel.MasterVoiceChanger.DialogSaveSound;
import com.ralnerel.MasterVoiceChanger.R;
import com.ralnerel.MasterVoiceChanger.settaps.SettingActivity;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.skyfishjy.library.RippleBackground;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.fmod.FMODAudioDevice;

/**
 * The activity is itself the Runnable for mThread, so run() below is the body of the FMOD thread
 * created in onCreate.
 */
@SuppressLint("WrongConstant") public class MainActivity extends Activity implements Runnable {

    private static final String TAG = MainActivity.class.getSimpleName();


    /**
     * Subfolder under mRootPath that holds saved sounds; readSavedFiles and createDirIfNotExists
     * use it, and callSaveSound spells out the same folder when it builds a save path.
     */
    public static String fileDirectory = "/hhhhh/MasterVoiceChanger/";
    /**
     * Set only by initializeDirectory in onCreate and null until then, so every path built from it
     * needs onCreate to have run first.
     */
    public static String mRootPath;

    // load whichever FMOD build is present, then the native bridge
    static {
        // Each FMOD build is loaded in its own try so that a missing variant is skipped, while
        // stlport_shared and example have no catch and a failure there aborts class
        // initialization.
        try {
            System.loadLibrary("fmodD");
        } catch (UnsatisfiedLinkError e) {}
        try {
            System.loadLibrary("fmodL");
        } catch (UnsatisfiedLinkError e) {}
        try {
            System.loadLibrary("fmod");
        } catch (UnsatisfiedLinkError e) {}
        System.loadLibrary("stlport_shared");
        System.loadLibrary("example");
    }

    /**
     * Filled in onCreate before createView runs, because createView reads its density.
     */
    DisplayMetrics metrics;
    /**
     * Static screen size in pixels, written by createView and read later by createEndPromoDialog
     * to size the promo dialog.
     */
    public  static int widthInPixels;
    public  static int heightInPixels;

    public static Typeface tf;

    ViewGroup view;
    RelativeLayout appsRelative;
    ImageView recordView;
    ImageView savedView;
    TextView recordText;

    TextView pressText;
    ListView listView;
    ListView fileView;
    ImageView imgCover;
    AdapterFileArray fileAdapter;
    /**
     * Switches to the voice list page: hides every record-page and file-page view, then gives
     * listView a fresh adapter over names. It does not touch tvTitle, so the title keeps whatever
     * visibility the last page gave it.
     */
    public void openListView(){
        pressText.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);
        savedView.setVisibility(View.GONE);
        recordText.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);

        listView.setAdapter(new AdapterSimpleArray(this,names));
        listView.setVisibility(View.VISIBLE);
        imgCover.setVisibility(View.VISIBLE);
    }


    public void openRecordView(){
        // Resets the chronometer base so the record page shows zero elapsed time again, not the
        // length of the last recording.
        meter.setBase(SystemClock.elapsedRealtime());
        pressText.setVisibility(View.VISIBLE);
        recordView.setVisibility(View.VISIBLE);
        meter.setVisibility(View.VISIBLE);
        savedView.setVisibility(View.VISIBLE);
        recordText.setVisibility(View.GONE);
        fileView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        imgCover.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the saved-files page and re-reads the folder on every call, so a file saved a
     * moment ago appears at the top of the newest-first list.
     */
    public void openFileView(){
        meter.setBase(SystemClock.elapsedRealtime());
        pressText.setVisibility(View.GONE);
        recordView.setVisibility(View.GONE);
        meter.setVisibility(View.GONE);
        savedView.setVisibility(View.GONE);
        fileAdapter = new AdapterFileArray(this, readSavedFiles());
        fileView.setAdapter(fileAdapter);
        fileView.setVisibility(View.VISIBLE);
        recordText.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        imgCover.setVisibility(View.GONE);
        tvTitle.setVisibility(View.INVISIBLE);

    }

     TextView tvTitle;
     Chronometer meter;
     /**
      * Builds every page's views in code and sizes them from the screen. Example at 1080x1920:
      * buttonSize 216, recordSize 486, margin 32 and text sizes 54, 76 and 106 px. The ratio 1.78
      * is not below 1.5, so startImageSize stays 1920/4 = 480. Needs view and metrics set, and
      * names loaded, before it is called.
      */
     @SuppressLint("ClickableViewAccessibility")
     protected void createView(){
         tvTitle = view.findViewById(R.id.tvTitleMain);
         tvTitle.setVisibility(View.VISIBLE);
         rippleView = view.findViewById(R.id.rippleView);
         Display display = getWindowManager().getDefaultDisplay();
         heightInPixels = display.getHeight();
         widthInPixels = display.getWidth();
         // Height over width in portrait, e.g. 1920/1080 = 1.78; only a screen shorter than 3:2
         // (below ratio2) gets the smaller top offset below.
         screenRatio = (double)heightInPixels/widthInPixels;
         int buttonSize = widthInPixels/5;


         int recordSize = (int) (widthInPixels*0.45);
         int startImageSize = heightInPixels/4;
         if(screenRatio<ratio2){
             startImageSize = heightInPixels/5;
         }

         int margin = heightInPixels/60;
         int smallMargin = widthInPixels/12;
         int textMarginTop = heightInPixels/20;
         int textSize1 = heightInPixels/35;
         int textSize2 = heightInPixels/25;
         int textSize3 = heightInPixels/18;

         float rate = metrics.density;
         float dpHeight = heightInPixels / rate;

         if(dpHeight>720){
             dpHeight=90*rate;
         }else{
             dpHeight=50*rate;
         }

         int barHeight = (int) Math.ceil(dpHeight);
         int textMargin = widthInPixels/40;

         savedView = new ImageView(this);
         // Ids are set before the LayoutParams below are built, because each addRule reads getId()
         // at that moment. An id set later would leave the rule pointing at no view.
         savedView.setId(1);
         savedView.setImageResource(R.drawable.img_folder_saved);
         savedView.setOnTouchListener(new FolderTouchListener());

         recordView = new ImageView(this);
         recordView.setId(4);
         recordView.setImageResource(R.drawable.img_mic);

         // Reacts only to ACTION_DOWN and toggles between starting and stopping a recording on
         // each tap.
         recordView.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {

                 int down = event.getAction();
                 if (down == MotionEvent.ACTION_DOWN) {
                     // The permission request is asynchronous, so on the first tap
                     // recordPermission is usually still false and the tap is ignored; recording
                     // starts on a tap made after the grant arrives.
                     requestPermissionRecordAudio();

                     if(!recordPermission)
                         return false;

                     // The recording flag flips only once permission is held, so a refused tap
                     // never leaves the UI in a recording state.
                     recording = !recording;

                     released = false;
                     if (recording) {
                         savedView.setVisibility(View.GONE);
                         pressText.setVisibility(View.GONE);
                         // Counts each recording start in the PLAY_COUNT preference.
                         setPlayCount();

                         meter.setBase(SystemClock.elapsedRealtime());
                         meter.start();

                         // The recorder is prepared and started on each new recording, writing
                         // over the same mRecordFile every time.
                         audioRecorderExt = AudioRecorderExt.getInstanse(false);
                         audioRecorderExt.setOutputFile(mRecordFile);
                         audioRecorderExt.prepare();
                         audioRecorderExt.start();
                         recordView.setImageResource(R.drawable.img_for_stop);

                         rippleView.startRippleAnimation();
                     } else {
                         savedView.setVisibility(View.VISIBLE);
                         pressText.setVisibility(View.VISIBLE);

                         // Elapsed recording time in milliseconds, taken from the chronometer base
                         // set at start; initializeBattery builds the frequency-sweep delays from
                         // it.
                         recordTime = SystemClock.elapsedRealtime()-meter.getBase();
                         Log.i("record time",""+recordTime);

                         recordView.setImageResource(R.drawable.img_for_start);
                         recordView.clearAnimation();
                         meter.stop();

                         // The recorder is stopped and released before the file goes to native
                         // code, so the file is complete when main reads it.
                         audioRecorderExt.stop();
                         audioRecorderExt.release();

                         rippleView.stopRippleAnimation();

                         // A Thread can be started only once, so the first finished recording
                         // starts mThread, whose run() calls main; every later recording calls
                         // main directly on the UI thread.
                         if (mainThreadStarted)
                             main(mRecordFile);
                         else {
                             mThread.start();
                             mainThreadStarted = true;
                         }

                         // adReturnPage 1 marks the list page as the return target.
                         // displayInterstitial returns false, so openListView runs straight away,
                         // and initializeBattery then rebuilds the sweep delays from this
                         // recording's length.
                         adReturnPage = 1;
                         if(!displayInterstitial()){
                             openListView();
                         }
                         // create battery array
                         initializeBattery();
                     }
                 }
                 // Returning true keeps the touch stream on this view, so the listener goes on
                 // getting events after ACTION_DOWN.
                 return true;
             }
         });



         meter = new Chronometer(this);
         meter.setId(5);
         meter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3);
         meter.setTextColor(getResources().getColor(R.color.white));
         meter.setGravity(Gravity.CENTER);

         pressText = new TextView(this);
         pressText.setId(6);
         pressText.setText(R.string.press);
         pressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize1);
         pressText.setTextColor(getResources().getColor(R.color.white));
         pressText.setGravity(Gravity.CENTER);

         // listView and fileView get no ids because no layout rule refers to them.
         listView = new ListView(this);
         listView.setDividerHeight(0);
         listView.setVisibility(View.GONE);

         imgCover = new ImageView(this);
         imgCover.setId(1232);
         imgCover.setVisibility(View.GONE);

         listView.setAdapter(new AdapterSimpleArray(this, names));

         recordText = new TextView(this);
         recordText.setId(21);
         recordText.setText(R.string.record);
         recordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize2);
         recordText.setTextColor(getResources().getColor(R.color.blue));
         recordText.setBackgroundColor(getResources().getColor(R.color.white));
         recordText.setGravity(Gravity.CENTER);
         recordText.setPadding(0,textMarginTop/2,0,textMarginTop/2);
         recordText.setVisibility(View.GONE);

         fileView = new ListView(this);
         fileView.setDividerHeight(0);
         fileView.setVisibility(View.GONE);
         fileView.setBackgroundColor(getResources().getColor(R.color.white));
         // The file list is built once here too, so fileView has content even before openFileView
         // is first called.
         fileAdapter = new AdapterFileArray(this, readSavedFiles());
         fileView.setAdapter(fileAdapter);

         // Together these rules stack the record page from the top: recordView sits centered with
         // a top margin, pressText below it, meter below pressText and savedView below meter.
         RelativeLayout.LayoutParams paramSaveView = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
         paramSaveView.addRule(RelativeLayout.BELOW, meter.getId());
         paramSaveView.addRule(RelativeLayout.CENTER_HORIZONTAL);
         paramSaveView.setMargins(0,margin,0,0);



         RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
         param5.setMargins(0,0,0,0);
         param5.addRule(RelativeLayout.BELOW, meter.getId());
         param5.addRule(RelativeLayout.CENTER_HORIZONTAL);

         // The top margin startImageSize pushes the mic image down from the center position. It is
         // a quarter or a fifth of the screen height, depending on screenRatio.
         RelativeLayout.LayoutParams param6 = new RelativeLayout.LayoutParams(recordSize, recordSize);
         param6.setMargins(0,startImageSize,0,margin);
         param6.addRule(RelativeLayout.CENTER_IN_PARENT);

         RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         param2.addRule(RelativeLayout.BELOW, recordView.getId());
         param2.setMargins(0, 0, 0, margin);
         param2.addRule(RelativeLayout.CENTER_HORIZONTAL);

         RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         param3.addRule(RelativeLayout.BELOW, pressText.getId());
         param3.addRule(RelativeLayout.CENTER_HORIZONTAL);

         RelativeLayout.LayoutParams paramImgCover = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         imgCover.setBackgroundResource(R.drawable.img_home_main);

         RelativeLayout.LayoutParams param7 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         param7.addRule(RelativeLayout.BELOW, imgCover.getId());
         param7.addRule(RelativeLayout.CENTER_HORIZONTAL);
         param7.setMargins(0,0,0,0);

         RelativeLayout.LayoutParams param8 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
         param8.addRule(RelativeLayout.CENTER_HORIZONTAL);
         param8.setMargins(0,0,0,0);

         RelativeLayout.LayoutParams param9 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
         param9.addRule(RelativeLayout.CENTER_HORIZONTAL);
         param9.addRule(RelativeLayout.BELOW, recordText.getId());
         param9.setMargins(0,0,0,0);

         savedView.setLayoutParams(paramSaveView);
         recordView.setLayoutParams(param6);

         pressText.setLayoutParams(param2);
         meter.setLayoutParams(param3);
         listView.setLayoutParams(param7);
         imgCover.setLayoutParams(paramImgCover);
         recordText.setLayoutParams(param8);
         fileView.setLayoutParams(param9);

         // RelativeLayout draws later children over earlier ones, so the list and file pages added
         // last cover the record views where they overlap.
         view.addView(savedView);
         view.addView(recordView);
         view.addView(meter);
         view.addView(pressText);
         view.addView(imgCover);
         view.addView(listView);
         view.addView(recordText);
         view.addView(fileView);
     }

    /**
     * Main item array
     */
    String[] names;

    /**
     * Reassigned by each preference getter and setter below to whichever file that method uses,
     * SCORE or CHOICE.
     */
    SharedPreferences sharedPref;

    /**
     * Exit condition
     */
    public void createListExitDialog() {
        // Yes shows a loaded interstitial, releases the native sound system through releaseSystem
        // and returns to the record page; No has no listener, so it only closes the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(R.string.quit_title)
                .setPositiveButton(R.string.app_yes,
                        new Dialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mInterstitialAd.isLoaded()){
                                    mInterstitialAd.show();
                                }
                                releaseSystem();
                                openRecordView();
                            }
                        }).setNegativeButton(R.string.app_no,
                null);
        AlertDialog adg = adb.create();
        adg.show();
    }

    /**
     * Request voice record permission
     */
    final int PERMISSIONS_REQUEST_RECORD_AUDIO = 1;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the two permission requests
     * apart.
     */
    final int PERMISSIONS_REQUEST_WRITE_EXTERNAL = 2;
    /**
     * On API 22 and lower permissions are granted at install, so checkSelfPermission reports
     * granted and the else branch sets recordPermission. On newer APIs, a missing grant triggers
     * the system prompt, and the result arrives later in onRequestPermissionsResult.
     */
    public void requestPermissionRecordAudio(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            writePermission=true;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else {
            recordPermission=true;
        }
    }

    /**
     * Same pattern for storage writes: grants the flag at once on API 22 and lower, otherwise
     * either sets it from the current grant or asks and waits for the callback.
     */
    public void requestPermissionWrite(){
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1){
            writePermission=true;
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL);
        } else {
            writePermission=true;
        }
    }
    /**
     * Cached grant results read by the record tap handler; they are updated both here and in
     * onRequestPermissionsResult.
     */
    public boolean recordPermission = false;
    public boolean writePermission = false;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch (requestCode) {
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {

                // An empty grantResults array, which Android delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    recordPermission = true;


                } else {
                    recordPermission = false;

                    // shouldShowRequestPermissionRationale returns false after a "don't ask again"
                    // denial, and only then is the long explanatory toast shown.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.RECORD_AUDIO)){

                    } else {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.record_alert),Toast.LENGTH_LONG).show();
                    }

                }
                return;
            }
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL:{

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    writePermission = true;


                } else {
                    writePermission = false;

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)){

                    } else {
                        Toast.makeText(getApplicationContext(),getResources().getString(R.string.ringtone_alert),Toast.LENGTH_LONG).show();
                    }

                }
                return;
            }

        }
    }

    private FirebaseAnalytics mFirebaseAnalytics;
    private InterstitialAd mInterstitialAd;

    /**
     * The order matters: mRootPath must exist before createDirIfNotExists and createView (which
     * lists saved files), metrics and names before createView, and FMODAudioDevice.init before the
     * FMOD thread and setStateCreate.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("Here1","He");
        super.onCreate(savedInstanceState);
        // Starts the asynchronous consent lookup before any ad is initialized; its result is
        // handled later in the listener.
        checkForConsent();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MobileAds.initialize(this, getString(R.string.initialize_ads));

        String interstitialID = getString(R.string.inter_ads);

        // One interstitial is created and loaded up front so it can be shown at once from the exit
        // dialog or the folder button if loading has finished.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitialID);
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // An interstitial can be shown only once per load, so closing it immediately requests the
        // next one.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                AdRequest adRequest=new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        // create directory
        initializeDirectory();

        // Any failure while raising the volume is ignored so it cannot stop startup.
        try{
            arrangeSoundLevel();
        }catch (Exception exc){}

        // A stored BUY value above zero (setBuyChoise writes 1) marks the purchase as made.
        if (getBuyChoise() > 0) {
            isBuy = true;
        }

        // Static player shared with other classes; onBackPressed stops it and onDestroy releases
        // it.
        mPlayer = new MediaPlayer();

        createDirIfNotExists();


        // dialog setting
        saveDialog = new DialogSaveSound(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        names = getResources().getStringArray(R.array.voices);
        // The first two characters of the default locale string, e.g. "ru" from "ru_RU", choose
        // the static typeface tf.
        if(Locale.getDefault().toString().substring(0, 2).equals("ru")){
            tf = Typeface.createFromAsset(getAssets(), "OpenSans-CondLight.ttf");
        }else{
            tf = Typeface.createFromAsset(getAssets(), "miss.ttf");
        }

        // Inflated with a null root, so the layout's own root becomes view; createView then adds
        // every page's views into it.
        view = (ViewGroup) getLayoutInflater().inflate(
                R.layout.main_layout, null);
        createView();
        Log.e("Here","Here");
        setContentView(view);
        View mainMenu = view.findViewById(R.id.imgMenuMain);
        mainMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(it);

            }
        });


        FMODAudioDevice.init(this);
        // The thread is only created here; it is started on the first finished recording in the
        // mic touch handler.
        mThread = new Thread(this, "FMOD");

        // Tells the native side the activity was created; onStart, onStop and onDestroy forward
        // the other lifecycle states the same way.
        setStateCreate();

        fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);

        // crash on purpose when running under a foreign package name
        String pack;
        pack="com.ralnerel.MasterVo"+"iceCha"+"nger";
        if (getPackageName().compareTo(pack)!=0) {
            String str=null;
            str.getBytes();
        }

    }

    /**
     * Returns false, so every caller in this class goes on to open its target page itself.
     */
    public boolean displayInterstitial() {
        return false;
    }


    /**
     * The SCORE preference file holds BUY, RATE_TYPE, PLAY_COUNT and CODE; each getter returns 0
     * when its key was never written.
     */
    public int getBuyChoise(){
        sharedPref = getSharedPreferences("SCORE",0);
        return sharedPref.getInt("BUY",0);
    }

    public void setBuyChoise(){
        sharedPref = getSharedPreferences("SCORE", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("BUY", 1);
        editor.commit();
    }

    public int getRateChoise(){
        sharedPref = getSharedPreferences("SCORE", MODE_PRIVATE);
        return sharedPref.getInt("RATE_TYPE",0);
    }

    public void setRateChoise(int row){
        sharedPref = getSharedPreferences("SCORE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("RATE_TYPE", row);
        editor.commit();
    }

    public int getPlayCount(){
        sharedPref = getSharedPreferences("SCORE", MODE_PRIVATE);
        return sharedPref.getInt("PLAY_COUNT",0);
    }

    /**
     * Read-increment-write: reads the current count through getPlayCount and commits count + 1,
     * e.g. 4 becomes 5.
     */
    public void setPlayCount(){
        sharedPref = getSharedPreferences("SCORE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        int j=getPlayCount();
        j++;
        editor.putInt("PLAY_COUNT", j);
        editor.commit();
    }

    Dialog endPromoDialog;
    /**
     * Builds a square promo dialog from a width unit. At width 1080 smallStep is 1080*5/36 = 150,
     * so the image is 900x750 and the two buttons below it are 450x150 each, side by side.
     */
    @SuppressLint("InflateParams") public void createEndPromoDialog(){
        int smallStep = widthInPixels*5/36;
        int baseWidth = smallStep*6;
        int baseHeight = smallStep*5;

        // Stored so onBackPressed can size the dialog window adPromoWidth by adPromoWidth when it
        // shows it.
        adPromoWidth = baseWidth;

        endPromoDialog = new Dialog(this);
        endPromoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        ViewGroup view = (ViewGroup) getLayoutInflater().inflate(
                R.layout.endgame_dialog, null);

        ImageView button1 = new ImageView(this);
        button1.setId(100);
        button1.setPadding(0, 0, 0, 0);
        // Counts one more "no" in NO_COUNT and closes the activity.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNoCount();
                finish();
            }
        });

        ImageView button2 = new ImageView(this);
        button2.setId(101);
        button2.setPadding(0, 0, 0, 0);
        // Records CHOICE_TYPE 1 and finishes the activity before starting the view intent.
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                setAdChoice(1);

                finish();

                String appName = "";
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                in.setData(Uri.parse(appName));
                startActivity(in);
            }
        });

        ImageView imageView = new ImageView(this);
        imageView.setId(102);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAdChoice(1);
                finish();

                String appName = "";
                Intent in = new Intent();
                in.setAction(Intent.ACTION_VIEW);
                in.setData(Uri.parse(appName));
                startActivity(in);
            }
        });

        // The image fills the top; button1 sits below it on the left, and button2 sits below it to
        // the right of button1, which needs ids 100 to 102 set before these rules are built.
        RelativeLayout.LayoutParams param6 = new RelativeLayout.LayoutParams(baseWidth, baseHeight);
        param6.setMargins(0, 0, 0, 0);
        param6.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        param6.addRule(RelativeLayout.CENTER_HORIZONTAL);

        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams(baseWidth/2, smallStep);
        param2.setMargins(0, 0, 0, 0);
        param2.addRule(RelativeLayout.BELOW, imageView.getId());
        param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(baseWidth/2, smallStep);
        param3.setMargins(0, 0, 0, 0);
        param3.addRule(RelativeLayout.BELOW, imageView.getId());
        param3.addRule(RelativeLayout.RIGHT_OF, button1.getId());

        imageView.setLayoutParams(param6);
        button1.setLayoutParams(param2);
        button2.setLayoutParams(param3);

        view.addView(imageView);
        view.addView(button1);
        view.addView(button2);

        endPromoDialog.setContentView(view);
    }
    int adPromoWidth;

    /**
     * The CHOICE preference file holds CHOICE_TYPE and NO_COUNT, both 0 until written and both
     * reset to 0 by resetDialogChoices.
     */
    public int getAdChoice(){
        sharedPref = getSharedPreferences("CHOICE", MODE_PRIVATE);
        return sharedPref.getInt("CHOICE_TYPE",0);
    }

    public void setAdChoice(int row){
        sharedPref = getSharedPreferences("CHOICE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", row);
        editor.commit();
    }

    public int getNoCount(){
        sharedPref = getSharedPreferences("CHOICE", MODE_PRIVATE);
        return sharedPref.getInt("NO_COUNT",0);
    }

    public void setNoCount(){
        sharedPref = getSharedPreferences("CHOICE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("NO_COUNT", getNoCount() + 1);
        editor.commit();
    }

    public void resetDialogChoices() {
        sharedPref = getSharedPreferences("CHOICE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CHOICE_TYPE", 0);
        editor.putInt("NO_COUNT",0);
        editor.commit();
    }


    public int getPromoteCode(){
        sharedPref = getSharedPreferences("SCORE", MODE_PRIVATE);
        return sharedPref.getInt("CODE",0);
    }

    public void setPromoteCode(int code){
        sharedPref = getSharedPreferences("SCORE", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("CODE", code);
        editor.commit();
    }


    /**
     * Runs when a save finishes: it closes the save dialog, clears the static saving flag,
     * releases the native save state and shows the file list. directOpen false makes Back from
     * that list return to the voice list, not the record page.
     */
    class fileOpener implements Runnable{
        @Override
        public void run() {

            saveDialog.dismiss();

            saving = false;
            releaseSystemSave();

            directOpen = false;
            adReturnPage = 2;
            if(!displayInterstitial()){
                openFileView();
            }
        }
    }

    /**
     * Opens the page recorded in adReturnPage: 1 is the voice list and 2 is the file list, and any
     * other value does nothing.
     */
    class adReturner implements Runnable{
        @Override
        public void run() {
            if(adReturnPage==1){
                openListView();
            }else if(adReturnPage==2){
                openFileView();
            }
        }
    }

    class batterySaveStepper implements Runnable{
        @Override
        public void run() {
            if(freq2>2){
                Log.i("freq2",""+freq2);
                updateFreqSave(freq2--);
                // This mirrors the batteryStepper runnable for the save path. freq2 counts 9 down to
                // 3 through updateFreqSave, with delays taken from arrayBattery[1..7].
                handler.postDelayed(batterySaveTask, (long)(arrayBattery[9-freq2]));
                Log.i("arrayBattery",""+(arrayBattery[9-freq2]));
            }
        }
    }

    /**
     * Each run applies the current step and posts the next one. With freq 9 it calls
     * updateFreq(9), then waits arrayBattery[1]; then updateFreq(8) and waits arrayBattery[2]; and
     * so on down to updateFreq(3), which posts arrayBattery[7]. The following run sees freq 2 and
     * stops.
     */
    class batteryStepper implements Runnable{
        @Override
        public void run() {
            if(freq>2){
                Log.i("freq",""+freq);
                updateFreq(freq--);
                handler.postDelayed(batteryTask, (long)(arrayBattery[9-freq]));
                Log.i("arrayBattery",""+(arrayBattery[9-freq]));
            }
        }
    }

    @Override
    public void run() {
        main(mRecordFile);
    }

    /**
     * Acts on ACTION_UP only. It returns true on every event, including ACTION_DOWN, because a
     * view that refuses ACTION_DOWN receives none of the later events of that touch.
     */
    class FolderTouchListener implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int down;
            down = event.getAction();
            if (down != MotionEvent.ACTION_DOWN) {
                if (down == MotionEvent.ACTION_UP) {

                    String[] fileArray = readSavedFiles();

                    // With no saved files the page is not opened and a toast is shown instead.
                    if(fileArray.length>0){
                        // directOpen true makes Back from the file list return to the record page.
                        directOpen = true;
                        adReturnPage = 2;

                        if(!displayInterstitial()){
                            if (mInterstitialAd.isLoaded()){
                                mInterstitialAd.show();
                            }
                            openFileView();
                        }

                    }else{

                        Toast.makeText(MainActivity.this, R.string.you_haverecord, Toast.LENGTH_SHORT).show();

                    }

                }
            }
            return true;
        }
    }



    /**
     * Consumes every touch event and does nothing with it, so the view it is set on passes no
     * touches to views beneath it.
     */
    class TouchRemover implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int down;
            down = event.getAction();
            if (down != MotionEvent.ACTION_DOWN) {
                if (down == MotionEvent.ACTION_UP) {

                }
            }
            return true;
        }

    }


    /**
     * Acts on ACTION_UP only and then starts an ACTION_VIEW activity for the fivestar URI.
     */
    class ViewAction implements View.OnTouchListener{

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int down;
            down = event.getAction();
            if (down != MotionEvent.ACTION_DOWN) {
                if (down == MotionEvent.ACTION_UP) {

                    String fivestar = "";
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_VIEW);
                    it.setData(Uri.parse(fivestar));
                    startActivity(it);
                }
            }
            return true;
        }

    }

    /**
     * Static path of the raw recording, set by initializeDirectory; each new recording overwrites
     * it.
     */
    static String mRecordFile;

    @Override
    protected void onStart() {
        super.onStart();
        setStateStart();

    }

    /**
     * Set once mThread has been started, so later recordings call main directly, not start().
     */
    boolean mainThreadStarted = false;

    @Override
    protected void onStop() {
        // The native stop notice goes before super.onStop.
        setStateStop();
        super.onStop();



    }

    /**
     * Releases the shared player, tells native code to shut down and then waits on mThread. join
     * returns at once if the thread never started, and an exception from any of these steps is
     * printed so super.onDestroy still runs.
     */
    @Override
     public void onDestroy() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }

            setStateDestroy();
            // stop thread

            mThread.join();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Back acts on the visible page. On the file list it stops a playing preview and returns to
     * the page that opened it, and on the voice list it asks whether to quit. On the record page
     * it shows or hides the promo dialog if one was built, and otherwise needs two presses within
     * 2 s to exit.
     */
    @Override
    public void onBackPressed() {
        if (fileView.isShown()){

            if(savePlayed){
                if(mPlayer!=null){
                    if(mPlayer.isPlaying()){
                        mPlayer.stop();
                        mPlayer.reset();
                    }
                }
            }

            if(directOpen){
                openRecordView();
            }else{
                openListView();
            }

            savePlayed = false;
        }
        else if (listView.isShown()) {
            createListExitDialog();
        } else{
            if (audioRecorderExt != null) {
                audioRecorderExt.stop();
                audioRecorderExt.release();
            }

            if (endPromoDialog != null) {

                if(endPromoDialog.isShowing()){

                    endPromoDialog.dismiss();

                }
                else{

                    endPromoDialog.show();

                    Window window = endPromoDialog.getWindow();
                    window.setLayout(adPromoWidth, adPromoWidth);
                }

            }else{
                if (doubleBackToExitPressedOnce)
                {
                    Toast.makeText(this, R.string.gooodbye, Toast.LENGTH_SHORT).show();
                    super.onBackPressed();
                }
                else{
                    try{
                        doubleBackToExitPressedOnce = true;
                        Toast.makeText(this, R.string.click_back_again, Toast.LENGTH_SHORT).show();

                        // The Handler is created on the UI thread, so 2000 ms later the flag
                        // resets there. A second press before then exits: press at 0 ms, press at
                        // 1500 ms.
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run(){
                                doubleBackToExitPressedOnce=false;
                            }
                        },2000);

                    }catch(Exception exp){
                        exp.printStackTrace();
                        super.onBackPressed();
                    }
                }
            }
        }
    }


    /**
     * The static released flag is set here after native release and cleared again when the next
     * recording starts.
     */
    public void releaseSystem() {
        release();
        released = true;
    }

    public void releaseSystemSave(){
        releaseSave();
    }

    /**
     * Created by each new recording; onBackPressed stops and releases it whenever it is non-null.
     */
    AudioRecorderExt audioRecorderExt;

    Animation fadeAnimation;
    boolean recording = false;

    String[] files;

    /**
     * Eight delays in milliseconds, built by initializeBattery and read as arrayBattery[0..7] by
     * the sweep runnables, so callPlaySound(22) and callSaveSound(122) need a finished recording
     * first.
     */
    float[] arrayBattery;
    public  float timeBattery;

    // ------------- Used functions ----------------------------------//

    public String []readSavedFiles(){

        // listFiles returns null when the folder is missing or unreadable, and then an empty array
        // is returned; directories are skipped and only bare file names come back.
        File file = new File(mRootPath+fileDirectory);
        List<String> lstFiles = new ArrayList<String>();
        File[] filesFromDirectory = file.listFiles();

        // Sorting with the newest-first comparator is skipped for zero or one entry, where order
        // cannot change.
        if(filesFromDirectory != null && filesFromDirectory.length > 1){
            Arrays.sort(filesFromDirectory,new comparator());
        }
        // Save files to strings
        if (filesFromDirectory != null){
            for(File item: filesFromDirectory) {
                if(item.isFile())
                    lstFiles.add(item.getName());
            }
        }
        return lstFiles.toArray(new String[lstFiles.size()]);
    }


    public static MediaPlayer mPlayer;
    public static boolean released = false;
    public static boolean saving = false;

    // -----------------------------------------------------------------------------//

    // ---------------------- System Functions --------------------------------------//

    public void initializeDirectory(){
        // External app storage is used when mounted and internal app storage otherwise; both are
        // private app folders, so no storage permission is needed for them.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            mRootPath = "" + getExternalFilesDir(null);
        }
        else {
            mRootPath = "" + getFilesDir();
        }

        // The record file sits in the /hhhhh folder, which createDirIfNotExists creates as a
        // parent of the saved-sounds folder through mkdirs.
        mRecordFile = mRootPath + "/hhhhh/record.wav";
    }

    /**
     * Only ever raises the music stream, to three quarters of its maximum. With max 15 the target
     * is 15*3/4 = 11 in integer math, so a current level of 8 becomes 11 and 12 is left alone.
     * Flag 0 shows no volume UI.
     */
    public void arrangeSoundLevel(){
        AudioManager manager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);

        int max=manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int crr=manager.getStreamVolume(AudioManager.STREAM_MUSIC);
        max=max*3/4;
        if (crr<max)
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, max,0);
    }

    /**
     * Returns false only when the folder was missing and mkdirs failed; an existing folder returns
     * true.
     */
    public boolean createDirIfNotExists() {
        boolean ret = true;

        File file = new File(mRootPath+fileDirectory);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                ret = false;
            }
        }
        return ret;
    }

    // newest files first
    class comparator implements Comparator<File>
    {
        /**
         * Orders files newest first. It compares the long timestamps explicitly, which avoids
         * overflow from subtracting two longs.
         */
        @Override
        public int compare(File a, File b)
        {
            long lastModifiedA=a.lastModified();
            long lastModifiedB=b.lastModified();
            if(lastModifiedA>lastModifiedB)
            {
                return -1;
            }
            else if(lastModifiedA==lastModifiedB)
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }
    }

    /**
     * Entry i is (recordTime*10/(10-i))/8, with the product and division done in long integer math
     * before the float division. For recordTime 8000 ms: 1000, 1111, 1250, 1428.5, 1666.625, 2000,
     * 2500 and 3333.25, so later frequency steps last longer.
     */
    public void initializeBattery(){
        arrayBattery = new float[8];
        arrayBattery[0] = (recordTime * 10/10)/8.0f;
        arrayBattery[1] = (recordTime * 10/9)/8.0f;
        arrayBattery[2] = (recordTime * 10/8)/8.0f;
        arrayBattery[3] = (recordTime * 10/7)/8.0f;
        arrayBattery[4] = (recordTime * 10/6)/8.0f;
        arrayBattery[5] = (recordTime * 10/5)/8.0f;
        arrayBattery[6] = (recordTime * 10/4)/8.0f;
        arrayBattery[7] = (recordTime * 10/3)/8.0f;

        // The sweep's total length; for the 8000 ms example it is about 14789 ms.
        timeBattery = arrayBattery[0]+arrayBattery[1]+arrayBattery[2]+arrayBattery[3]+arrayBattery[4]+arrayBattery[5]+arrayBattery[6]+arrayBattery[7];

        // A new recording ends any sweep state, so the next sound-22 press starts fresh.
        activeBattery = false;
    }

    /**
     * Created during field initialization on the UI thread, so every sweep step and updateFreq
     * call runs on the UI thread.
     */
    public Handler handler = new Handler();
    public final Runnable batteryTask = new batteryStepper();
    public final Runnable batterySaveTask = new batterySaveStepper();
    final Runnable adReturnTask = new adReturner();
    int freq;
    int freq2;
    boolean activeBattery;
    /**
     * Sound 22 toggles a timed frequency sweep alongside playback: a second press cancels pending
     * steps and stops the sound through releaseSound. Every other sound number plays directly.
     */
    public void callPlaySound(int soundType){
        Log.i("callPlaySound","callPlaySound");
        if(soundType==22){
            if(activeBattery){
                activeBattery = false;
                handler.removeCallbacks(batteryTask);
                releaseSound();
            }else{
                activeBattery = true;
                // Starts the countdown at 9 for an 8-entry array, matching the literal 9 in the
                // batteryTask runnable.
                freq = (arrayBattery.length-1)+2;
                Log.i("freq",""+freq);
                // The first delay is arrayBattery[0]: with freq 9 the index is 7 - 9 + 2. Together
                // with the seven delays posted by batteryTask, the whole sweep lasts timeBattery.
                handler.postDelayed(batteryTask, (long)(arrayBattery[(arrayBattery.length-1)-freq+2]));
                Log.i("arrayBattery",""+(arrayBattery[(arrayBattery.length-1)-freq+2]));
                playSound(soundType);
            }


        }else{
            // Any other sound cancels a sweep still in progress, so it cannot keep changing the
            // new sound's frequency, and ends it, so the next sound 22 press starts a new one.
            activeBattery = false;
            handler.removeCallbacks(batteryTask);
            playSound(soundType);
        }

    }

    public void callSaveSound(int soundType, String fileName){

        // Time.month counts from 0, hence the +1 in the file name below.
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();

        // Builds a name ending in the date and time fields and the sound number minus 100;
        // soundType 105 with fileName "take" gives
        // "take_<year>_<month>_<day>_<hour>_<minute>_<second>_5.wav" in the saved-sounds folder
        // that readSavedFiles lists.
        String path = mRootPath +"/hhhhh/"+"MasterVoiceChanger/"+fileName+"_"+time.year+"_"+(time.month+1)+"_"+time.monthDay+"_"+time.hour+"_"
                +time.minute+"_"+time.second+"_"+(soundType-100)+".wav";
        saveSound(soundType,path);

        // 122 is the save counterpart of sound 22. It runs the same sweep through batterySaveTask
        // so the saved file gets the frequency changes. arrayBattery must already exist.
        if(soundType==122){
            freq2 = (arrayBattery.length-1)+2;
            handler.postDelayed(batterySaveTask, (long)(arrayBattery[(arrayBattery.length-1)-freq2+2]));
        }

    }

    // native functions
    private native void setStateCreate();
    private native void setStateDestroy();
    private native void setStateStart();
    private native void setStateStop();
    private native void saveSound(int playPause, String wavName);
    private native void createSound(String name);
    private native void buttonUp(int num);
    private native void playSound(int num);
    private native void releaseSound();
    /**
     * Implemented in the example library. It receives the recording path, first on the FMOD thread
     * and afterwards on the UI thread.
     */
    private native void main(String  args);
    private native void release();
    private native void releaseSave();
    private native String getButtonLabel(int n);
    /**
     * Receives sweep steps 9 down to 3 from batteryStepper, and updateFreqSave receives the same
     * steps from batterySaveStepper.
     */
    private native void updateFreq(int frequencyFactor);
    private native void updateFreqSave(int frequencyFactor);

    public DialogSaveSound saveDialog;

    /**
     * Static flag that onBackPressed reads, stopping mPlayer when leaving the file list only if it
     * is set, and then clearing it.
     */
    public static boolean savePlayed = false;
    /**
     * True when the file list was opened from the record page's folder button and false when
     * opened after a save; it chooses where Back leads.
     */
    boolean directOpen = false;
    public static int soundType = -1;

    int pageDelay = 100;
    int playRateLimit = 2;
    /**
     * Length of the last recording in milliseconds, the base of every sweep delay.
     */
    public static long recordTime;


    /**
     * Height over width, set in createView and compared with ratio2 to pick the mic image's top
     * offset.
     */
    public double screenRatio;
    public double ratio1 = 4/3.0;
    public double ratio2 = 3/2.0;
    public double ratio3 = 8/5.0;
    public double ratio4 = 5/3.0;
    public double ratio5 = 16/9.0;

    /**
     * Static and created anew in each onCreate; onDestroy joins it.
     */
    private static Thread mThread;
    public Boolean isProblem = false;
    public Boolean isBuy = false;
    public final Runnable fileOpenTask = new fileOpener();
    /**
     * Page to open after an interstitial: 1 voice list, 2 file list, read by adReturner.
     */
    int adReturnPage = 0;
    final String adUnitID = "";
    RippleBackground rippleView;
    private boolean readyToPurchase = false;

    ConsentForm form;
    /**
     * Asks the consent SDK for the current status. A known status is stored as given; UNKNOWN
     * opens the form inside the EEA and is stored as PERSONALIZED elsewhere. A failed lookup is
     * only logged and ad setup goes on regardless.
     */
    private void checkForConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(MainActivity.this);
        String[] publisherIds = {"pub-0000000000000000"}; // AdMob publisher ID

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                Log.d(TAG,"onConsentInfoUpdated");
                switch (consentStatus){
                    case PERSONALIZED:
                        Log.d(TAG,"PERSONALIZED");
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        break;
                    case NON_PERSONALIZED:
                        Log.d(TAG,"NON_PERSONALIZED");
                        ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                        break;
                    case UNKNOWN:
                        Log.d(TAG,"UNKNOWN");
                        if(ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()){
                            // consent has to be asked for inside the EEA
                            requestConsent();
                        } else {
                            Log.d(TAG,"PERSONALIZED else");
                            ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
                        }

                        break;
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                Log.d(TAG, "onFailedToUpdateConsentInfo");
                Log.d(TAG,errorDescription);
            }
        });
    }

    /**
     * Builds a form offering personalized and non-personalized ads and loads it asynchronously;
     * the listener shows it once loaded, and the closed, opened and error callbacks only log.
     */
    private void requestConsent(){
        URL privacyUrl = null;
        try {
            privacyUrl = new URL("https://privacy.example/policy");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        form = new ConsentForm.Builder(MainActivity.this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Log.d(TAG,"on ConsentFormLoaded");
                        // The form can only be shown after onConsentFormLoaded, which is why
                        // showing waits for this callback.
                        showform();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d(TAG,"onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d(TAG,"onConsentFormClosed");
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d(TAG,"onConsentFormError ");
                        Log.d(TAG,errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();

        form.load();
    }
    private void showform(){
        // form is assigned in requestConsent before load() is called, so the null check covers a
        // call made before the form was built.
        if (form!=null){
            Log.d(TAG,"show ok");
            form.show();
        }
    }



}
