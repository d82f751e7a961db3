/*
 * Gate screen that makes sure the storage-write and audio-record permissions are granted before
 * MainActivity opens. onCreate checks both and goes straight to MainActivity when neither is
 * missing. Otherwise the set button requests them, and each request result is examined per
 * permission to show a toast or offer the system app-settings page. The missing count is
 * recomputed after each step. isPerSe1 is the flag that the start button reads and that the
 * checks, the request result and the settings return update, while btNumberPermissionNormal shows
 * how many permissions are still missing.
 */
package com.ralnerel.MasterVoiceChanger.settaps;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ralnerel.MasterVoiceChanger.R;
import com.ralnerel.MasterVoiceChanger.utils.Helperss;
import com.dravoria.voicechanger.MainActivity;

public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request code for the runtime permission dialog, matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST = 127;
    /**
     * Request code for the app settings page, matched in onActivityResult.
     */
    public static final int PERMISSION_STORAGE = 124;
    Button btNumberPermissionNormal;
    Button btSet1;
    Button btStart;
    /**
     * Missing-permission count from the last checkStatePermission1 call; onActivityResult does not
     * update it.
     */
    int numberPermissionDenied;
    /**
     * True only when both permissions were granted at the last check or settings return.
     */
    boolean isPerSe1 = false;
    /**
     * Order matters: index 0 is storage and index 1 is audio, and onRequestPermissionsResult and
     * onActivityResult address them by those indices.
     */
    String[] listPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission_require);
        Helperss.setColorStatusBar(this, R.color.black);
        initView();
        // Checks without requesting, so opening this screen never brings up the system dialog by
        // itself.
        checkPermission1(false);
        if (this.isPerSe1) {
            // finish only queues the close, so the rest of onCreate still runs.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
        if (this.isPerSe1) {
            this.btNumberPermissionNormal.setVisibility(View.GONE);
        } else {
            this.btNumberPermissionNormal.setVisibility(View.VISIBLE);
        }
        if (getPackageName().compareTo("com.ralnerel.MasterVo" + "iceCha" + "nger") != 0) {
            ((String) null).getBytes();
        }
    }

    /**
     * With request false it only refreshes the state from the system; with request true it relies
     * on isPerSe1 from the last refresh and asks for both permissions when that flag is false.
     */
    private void checkPermission1(boolean request) {
        if (!request) {
            checkStatePermission1();
        }
        if (!this.isPerSe1 && request) {
            ActivityCompat.requestPermissions(this, this.listPermission, MY_PERMISSIONS_REQUEST);
        }
        Log.d("xxxxx", "numberPermissionDenied: " + this.numberPermissionDenied);
    }

    /**
     * Recounts the missing permissions and updates isPerSe1, the set button and the counter. For
     * example, storage granted and audio missing gives a count of 1, isPerSe1 false, and a counter
     * showing "1".
     */
    private void checkStatePermission1() {
        // Counts from zero on every call. If both are missing, the button shows "2".
        this.numberPermissionDenied = 0;
        for (String selfPermission : this.listPermission) {
            if (ContextCompat.checkSelfPermission(this, selfPermission) != PackageManager.PERMISSION_GRANTED) {
                this.numberPermissionDenied++;
                this.btNumberPermissionNormal.setText("" + this.numberPermissionDenied);
                this.btNumberPermissionNormal.setVisibility(View.VISIBLE);
            }
        }
        if (this.numberPermissionDenied == 0) {
            this.isPerSe1 = true;
            this.btSet1.setText(R.string.app_ok);
            this.btSet1.setTextColor(Color.BLUE);
            this.btNumberPermissionNormal.setVisibility(View.GONE);
            return;
        }
        this.isPerSe1 = false;
        this.btNumberPermissionNormal.setText("" + this.numberPermissionDenied);
        this.btNumberPermissionNormal.setVisibility(View.VISIBLE);
    }

    private void initView() {
        this.btSet1 = findViewById(R.id.btSet1RequirePermission);
        this.btStart = findViewById(R.id.btStartRequirePermission);
        this.btNumberPermissionNormal = findViewById(R.id.btNumberPermissionNormal);
        this.btSet1.setOnClickListener(this);
        this.btStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The set button asks the system for the permissions; the start button opens MainActivity
        // only when isPerSe1 is true, and otherwise shows a message dialog whose only button
        // closes it.
        if (id == R.id.btSet1RequirePermission) {
            checkPermission1(true);
        } else if (id == R.id.btStartRequirePermission) {
            // isPerSe1 is not refreshed here, so it reflects the last check, request result or
            // settings return.
            if (this.isPerSe1) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.require_permission_9);
            builder.setNegativeButton(R.string.app_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Back from the app settings page. Both permissions are checked again here.
        if (requestCode == PERMISSION_STORAGE) {
            Log.d("xxxx", "result: PERMISSION_STORAGE");
            // Both permissions must be granted; if either is still missing, nothing changes here
            // and isPerSe1 keeps its earlier value.
            if (ContextCompat.checkSelfPermission(this, this.listPermission[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, this.listPermission[1]) == PackageManager.PERMISSION_GRANTED) {
                this.isPerSe1 = true;
                this.btSet1.setText(R.string.app_ok);
                this.btSet1.setTextColor(Color.BLUE);
                this.btNumberPermissionNormal.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles the runtime dialog result by position, with index 0 for storage and index 1 for
     * audio. For each denied permission on API 23 and up, a true rationale answer (denied, but can
     * be asked again) gives a short toast. A false answer (don't ask again) opens a dialog
     * offering the app settings page.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // checkStatePermission1 runs once per entry, so with two permissions the state is
            // recomputed twice; an empty permissions array, as from a cancelled request, skips
            // everything.
            for (int index = 0; index < permissions.length; index++) {
                if (index == 0) {
                    Log.d("xxxxx", permissions[0]);
                    // An empty results array counts as denied.
                    boolean storageGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (!storageGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale(permissions[0]);
                        Log.d("xxxxx", "isNerverAsk: " + shouldShowRequestPermissionRationale);
                        if (shouldShowRequestPermissionRationale) {
                            Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", PermissionsActivity.this.getPackageName(), null));
                                    // The result returns to onActivityResult under
                                    // PERMISSION_STORAGE, which re-checks both permissions.
                                    PermissionsActivity.this.startActivityForResult(intent, PermissionsActivity.PERMISSION_STORAGE);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                    Log.d("xxxx", "numberPermissionDenied :" + this.numberPermissionDenied);
                }
                if (index == 1) {
                    Log.d("xxxxx", permissions[1]);
                    // Relies on grantResults having the same length as permissions.
                    boolean audioGranted = grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (!audioGranted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean shouldShowRequestPermissionRationale2 = shouldShowRequestPermissionRationale(permissions[1]);
                        Log.d("xxxxx", "isNerverAsk: " + shouldShowRequestPermissionRationale2);
                        if (shouldShowRequestPermissionRationale2) {
                            Toast.makeText(this, R.string.permisstion, Toast.LENGTH_SHORT).show();
                        } else {
                            // If both permissions are denied without a rationale, this second
                            // dialog is shown on top of the first.
                            AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                            builder2.setTitle(R.string.request_permission);
                            builder2.setNegativeButton(R.string.grant_permission, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", PermissionsActivity.this.getPackageName(), null));
                                    // Same request code as the storage branch, so returning from
                                    // settings re-checks both permissions either way.
                                    PermissionsActivity.this.startActivityForResult(intent, PermissionsActivity.PERMISSION_STORAGE);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder2.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder2.show();
                        }
                    }
                    Log.d("xxxx", "numberPermissionDenied :" + this.numberPermissionDenied);
                }
                // Refreshes isPerSe1 and the counter from the system's current state rather than
                // from grantResults.
                checkStatePermission1();
            }
        }
    }
}
