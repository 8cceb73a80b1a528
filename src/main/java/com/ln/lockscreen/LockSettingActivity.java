/*
 * Settings screen for the lock screen. onCreate inflates the layout, opens the "sharepreference"
 * store, routes every clickable view to the single onClick dispatcher, then loadSettings copies
 * stored values into fields and widgets. Toggle flags live in fields and reach the preference
 * store only in onPause, while several choices are also written through PrefsHelper when clicked.
 * Results from the gallery picker and the passcode screen return through onActivityResult.
 * dispatchTouchEvent makes each touch-down wait until storage, overlay and write-settings
 * permissions are granted, checked in that order.
 */
package com.ln.lockscreen;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.wallpaper.WallpaperHelper;
import com.ln.util.AdBanner;
import com.ln.util.EventLogger;
import com.ln.util.PrefsHelper;

import lock.screen.ios.R;

/**
 * Request codes in use: pickImageRequestCode for the gallery, 2 for the passcode screen, 103 for
 * the overlay screen and permissionRequestCode for runtime permissions and the app-details screen.
 * Only the first two are handled in onActivityResult.
 */
public class LockSettingActivity extends Activity implements View.OnClickListener {
    /**
     * Public, static and mutable. The same field is both sent with ACTION_PICK and compared in
     * onActivityResult, so both sides stay in step if it changes.
     */
    public static int pickImageRequestCode = 1;
    Button btnDownloadCLock, btnChangeCLock, btnTheme, btnThemeGalaxy,
            btnRate, btnChangeScreenTimeout, btnSetUnlockTip;
    /**
     * Mirrors the "lockscreen" preference. onClick flips it, and onPause writes it back.
     */
    boolean isLockEnable;
    ImageView imgSoundSwitch, imgVibrationSwitch, imgTimeFormatSwitch;
    /**
     * Mirror "locksound", "lockvibration" and "timeformat". They are read in loadSettings and
     * persisted in onPause.
     */
    boolean isSoundEnableFlag, isVibrationEnableFlag, isTimeFormatFlag;
    String unlockTip;
    EditText edtScreenTimeout, edtUnLockTip;
    RelativeLayout layoutPreview;
    SharedPreferences sharedPreferences;
    private View mLockEnable;
    private View mPasscodeLock;
    private TextView tv_active_lock;
    private TextView tv_active_passcode;
    /**
     * Becomes true from a stored SetPasscode of "Yes", from a return of the passcode screen, or
     * from the toggle in onClick. onPause does not save it, so its stored form is the SetPasscode
     * value written in onClick.
     */
    boolean isPasscodeEnable = false;
    /**
     * Its length decides whether the passcode button opens the setter or toggles the passcode. It
     * is reread after the passcode screen returns.
     */
    String passcode;
    /**
     * Shared by requestPermissions in dispatchTouchEvent and by the app-details screen opened from
     * showPermissionDialog. handlePermissionResult reacts only to this code.
     */
    private static int permissionRequestCode = 5;
    private AdBanner adBanner;
    /**
     * Declared true and never changed here. Every ad step checks it first.
     */
    private boolean adsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lock_screen);
        // MODE_MULTI_PROCESS makes later getSharedPreferences calls reload the file if another
        // process has changed it.
        sharedPreferences = getSharedPreferences(
                "sharepreference", Context.MODE_MULTI_PROCESS);
        if (adsEnabled) {
            FrameLayout adContainerLayout = findViewById(R.id.adViewContainer);
            // The banner receives savedInstanceState and its container. It is then paused, resumed
            // and destroyed together with this activity.
            adBanner = new AdBanner(this, savedInstanceState, adContainerLayout, AdBanner.BANNER_PLACEMENT);
            adBanner.load();
        }
        btnChangeCLock = findViewById(R.id.btnChangePin);
        btnTheme = findViewById(R.id.btnTheme);
        mLockEnable = findViewById(R.id.enable_lockscreen);
        btnThemeGalaxy = findViewById(R.id.btnThemeGalaxy);
        imgSoundSwitch = findViewById(R.id.lock_sound);
        imgVibrationSwitch = findViewById(R.id.lock_vibration);
        btnRate = findViewById(R.id.rate_app);
        btnChangeScreenTimeout = findViewById(R.id.change_screen_timeout);
        edtScreenTimeout = findViewById(R.id.time_timeout);
        imgTimeFormatSwitch = findViewById(R.id.time_format);
        btnSetUnlockTip = findViewById(R.id.unlock_tip);
        edtUnLockTip = findViewById(R.id.edittext_unlocktips);
        layoutPreview = findViewById(R.id.preview);
        mPasscodeLock = findViewById(R.id.enable_passcode);
        btnDownloadCLock = findViewById(R.id.downloadnewapp);
        tv_active_lock = findViewById(R.id.tv_active_lock);
        tv_active_passcode = findViewById(R.id.tv_active_passcode);
        mLockEnable.setOnClickListener(this);
        btnChangeCLock.setOnClickListener(this);
        btnTheme.setOnClickListener(this);
        btnThemeGalaxy.setOnClickListener(this);
        imgSoundSwitch.setOnClickListener(this);
        imgVibrationSwitch.setOnClickListener(this);
        imgTimeFormatSwitch.setOnClickListener(this);
        btnRate.setOnClickListener(this);
        btnChangeScreenTimeout.setOnClickListener(this);
        btnSetUnlockTip.setOnClickListener(this);
        layoutPreview.setOnClickListener(this);
        mPasscodeLock.setOnClickListener(this);
        btnDownloadCLock.setOnClickListener(this);
        // Must come after every findViewById, because loadSettings writes into the labels,
        // switches and edit texts found above.
        loadSettings();
    }


    @SuppressLint("NewApi")
    public void requestOverlayPermission() {
        try {
            Intent myIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(myIntent, 103);
        } catch (Exception e) {

        }
    }

    String logTag = "lockscreen1";

    /**
     * Below API 23 this returns true. From API 23 it returns Settings.System.canWrite, and when
     * that is false it also opens the write-settings screen for this package. dispatchTouchEvent
     * consumes the touch on false, so the timeout button cannot reach Settings.System.putInt
     * without the grant.
     */
    private boolean ensureWriteSettings() {
        boolean settingsEnabled = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            settingsEnabled = Settings.System.canWrite(this);

            Log.d(logTag, "Can Write Settings: " + settingsEnabled);
            if (!settingsEnabled) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        }
        return settingsEnabled;
    }

    public void loadSettings() {
        // PrefsHelper is prepared before its first getString below.
        PrefsHelper.prepare(this);

        String selected = PrefsHelper.getString(LockSettingActivity.this, "SetPasscode");
        // A stored "0" stores drawable a14's id as a string under "imageid" and applies it as the
        // wallpaper. SetPasscode then becomes "No", so this branch runs at most once. "Yes" marks
        // the passcode active. Any other value keeps the layout's label and leaves
        // isPasscodeEnable false.
        if (selected.equals("0")) {
            PrefsHelper.putString(LockSettingActivity.this, "imageid",
                    String.valueOf(R.drawable.a14));
            WallpaperHelper.setWallpaper(getApplication(), String.valueOf(R.drawable.a14));
            PrefsHelper.putString(LockSettingActivity.this, "SetPasscode", "No");
        } else if (selected.equals("Yes")) {
            tv_active_passcode.setText("Deactivate Passcode");
            isPasscodeEnable = true;
        }
        passcode = PrefsHelper.getString(LockSettingActivity.this, "Passcode");
        // Missing keys default to a disabled lock and the tip "Slide To Unlock".
        isLockEnable = sharedPreferences.getBoolean("lockscreen", false);
        unlockTip = sharedPreferences.getString("unlock_tips", "Slide To Unlock");
        edtUnLockTip.setText(unlockTip);
        // An enabled lock starts MyService on every loadSettings call, so the service is started
        // again each time this screen is created.
        if (isLockEnable) {
            tv_active_lock.setText("Deactivate Lock");
            Intent i = new Intent(LockSettingActivity.this, MyService.class);
            startService(i);
        } else {
            tv_active_lock.setText("Activate Lock");
        }
        isSoundEnableFlag = sharedPreferences.getBoolean("locksound", false);
        isVibrationEnableFlag = sharedPreferences.getBoolean("lockvibration", false);
        isTimeFormatFlag = sharedPreferences.getBoolean("timeformat", false);
        // Only the off image is set here. A true flag keeps whatever image the layout gives the
        // switch.
        if (!isSoundEnableFlag) {
            imgSoundSwitch.setImageResource(R.drawable.switch_off);
        }
        if (!isVibrationEnableFlag) {
            imgVibrationSwitch.setImageResource(R.drawable.switch_off);
        }
        if (!isTimeFormatFlag) {
            imgTimeFormatSwitch.setImageResource(R.drawable.switch_off);
        } else {
            // A true timeformat flag is mirrored as "Yes" under PrefsHelper's TimeFormat. A false
            // one is not mirrored here.
            PrefsHelper.putString(LockSettingActivity.this, "TimeFormat", "Yes");
        }

        // The value is in seconds, since the timeout button multiplies it by 1000. The default is
        // "30".
        edtScreenTimeout.setText(sharedPreferences.getString("timeout", "30"));
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside. Ok opens this app's details
     * screen in system settings with permissionRequestCode, and any failure to start it is
     * ignored. Cancel only closes the dialog.
     */
    private static void showPermissionDialog(final Activity activity,
                                             String permName, String msg) {
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            Intent intent = new Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package",
                                    activity.getPackageName(), null));
                            activity.startActivityForResult(
                                    intent, permissionRequestCode);
                        } catch (Throwable t) {
                        }
                    }
                }).setNegativeButton("Cancel", null)
                .setTitle("Please ...")
                .setCancelable(false).show();
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Gallery result. RESULT_OK with data is required before the picked URI is used.
        if (requestCode == pickImageRequestCode) {
            if (resultCode == RESULT_OK && intent != null) {
                Uri fileUri = intent.getData();
                // The MediaStore DATA column gives a file path for the picked image. A null cursor
                // returns at once.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(
                        fileUri, filePathColumn, null, null, null);
                if (cursor == null)
                    return;

                // An empty cursor saves nothing but is still closed below. On a row, the path is
                // stored as ImagePath, "imageid" becomes "0" in place of a drawable id, and the
                // file is applied as the wallpaper.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndex(filePathColumn[0]);
                    String filePath = cursor.getString(columnIndex);

                    PrefsHelper.putString(LockSettingActivity.this,
                            "ImagePath", filePath);

                    PrefsHelper.putString(LockSettingActivity.this,
                            "imageid", "0");
                    WallpaperHelper.setWallpaper(this, filePath);
                }
                cursor.close();
            }
        } else if (requestCode == 2 && intent != null) {
            isPasscodeEnable = true;
            tv_active_passcode.setText("Deactivate\nPasscode");
            passcode = PrefsHelper.getString(LockSettingActivity.this, "Passcode");
        }
    }

    @Override
    public void onBackPressed() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // super.onBackPressed is not called, so back shows ExitDialog instead of finishing.
            // API 11 and up get a Holo dialog theme, older versions pass 0.
            new ExitDialog(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
        } else {
            new ExitDialog(this, 0);
        }
    }

    @Override
    protected void onDestroy() {
        if (adsEnabled) {
            if (adBanner != null) adBanner.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsEnabled) {
            if (adBanner != null) adBanner.resume();
            // AdBanner.markActive(this, true) runs on every resume, and also from the sound and
            // timeout clicks.
            AdBanner.markActive(this, true);
        }
    }

    @Override
    protected void onPause() {
        if (adsEnabled) {
            if (adBanner != null) adBanner.pause();
        }
        // The four in-memory toggles become persistent only here. commit writes synchronously
        // before the pause completes. The unlock tip and timeout are saved by their own buttons.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("lockscreen", isLockEnable);
        editor.putBoolean("locksound", isSoundEnableFlag);
        editor.putBoolean("lockvibration", isVibrationEnableFlag);
        editor.putBoolean("timeformat", isTimeFormatFlag);
        editor.commit();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // The checks are separate ifs, not else-ifs, but each matches one view, so one branch runs
        // per click. The lock toggle flips the flag and label and stops or starts MyService. The
        // flag is stored at onPause.
        if (view.getId() == mLockEnable.getId()) {

            Intent i = new Intent(LockSettingActivity.this, MyService.class);
            if (isLockEnable) {
                tv_active_lock.setText("Activate Lock");
                isLockEnable = false;
                stopService(i);
            } else {
                isLockEnable = true;
                tv_active_lock.setText("Deactivate Lock");

                startService(i);
            }
        }


        if (view.getId() == btnChangeCLock.getId()) {
            // Request code 2 ties this launch to the passcode branch of onActivityResult.
            startActivityForResult(new Intent(LockSettingActivity.this, SetCPasscodeActivity.class), 2);
            overridePendingTransition(R.anim.animation, R.anim.animation2);

        }
        if (view.getId() == btnTheme.getId()) {
            startActivity(new Intent(LockSettingActivity.this, ThemeActivity.class));
            overridePendingTransition(R.anim.animation, R.anim.animation2);
        }
        if (view.getId() == btnThemeGalaxy.getId()) {

            // Opens the gallery picker. The chosen image comes back through onActivityResult under
            // pickImageRequestCode.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickImageRequestCode);

        }
        // Sound, vibration and time-format toggles each flip their flag and switch image and write
        // "Yes" or "No" to PrefsHelper at once. The matching boolean preference waits for onPause.
        if (view.getId() == imgSoundSwitch.getId()) {
            AdBanner.markActive(this, true);
            if (isSoundEnableFlag) {
                isSoundEnableFlag = false;
                imgSoundSwitch.setImageResource(R.drawable.switch_off);
                PrefsHelper.putString(LockSettingActivity.this, "Screen_Sound", "No");

            } else {
                isSoundEnableFlag = true;
                imgSoundSwitch.setImageResource(R.drawable.switch_on);
                PrefsHelper.putString(LockSettingActivity.this, "Screen_Sound", "Yes");

            }
        }
        if (view.getId() == imgVibrationSwitch.getId()) {
            if (isVibrationEnableFlag) {
                isVibrationEnableFlag = false;
                imgVibrationSwitch.setImageResource(R.drawable.switch_off);
                PrefsHelper.putString(LockSettingActivity.this, "Vibrate", "No");

            } else {
                isVibrationEnableFlag = true;

                imgVibrationSwitch.setImageResource(R.drawable.switch_on);
                PrefsHelper.putString(LockSettingActivity.this, "Vibrate", "Yes");
            }
        }
        if (view.getId() == imgTimeFormatSwitch.getId()) {
            if (isTimeFormatFlag) {
                isTimeFormatFlag = false;
                imgTimeFormatSwitch.setImageResource(R.drawable.switch_off);
                PrefsHelper.putString(LockSettingActivity.this, "TimeFormat", "No");
            } else {
                isTimeFormatFlag = true;
                imgTimeFormatSwitch.setImageResource(R.drawable.switch_on);
                PrefsHelper.putString(LockSettingActivity.this, "TimeFormat", "Yes");

            }
        }
        if (view.getId() == btnChangeScreenTimeout.getId()) {
            AdBanner.markActive(this, true);
            String s = edtScreenTimeout.getText().toString();
            if (s.length() > 0) {
                try {
                    // The text is parsed before it is saved. Text that is no number, or more
                    // seconds than the setting's int of milliseconds holds, is refused.
                    int i = Integer.parseInt(s);
                    // Integer.MAX_VALUE / 1000 is 2147483, and 2147483 × 1000 = 2147483000 still
                    // fits in an int, while 2147484 would overflow. Entering "30" stores "30" and
                    // writes 30000 ms.
                    if (i > Integer.MAX_VALUE / 1000) throw new NumberFormatException(s);
                    // The entered text is committed to the preferences before the system setting
                    // is changed. This relies on the write-settings grant that dispatchTouchEvent
                    // already requires on API 23 and up.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("timeout", s);
                    editor.commit();
                    Settings.System.putInt(getContentResolver(), "screen_off_timeout", 1000 * i);
                    Toast.makeText(LockSettingActivity.this, "save successfully", Toast.LENGTH_LONG).show();
                } catch (NumberFormatException e) {
                    Toast.makeText(LockSettingActivity.this, "Can't save. Try again !!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(LockSettingActivity.this, "Can't save. Try again !!", Toast.LENGTH_LONG).show();
            }
        }
        // A non-empty tip is stored twice, as "unlock_tips" in this store and as "name" through
        // PrefsHelper. An empty tip is refused with a toast.
        if (view.getId() == btnSetUnlockTip.getId()) {
            String s = edtUnLockTip.getText().toString();
            if (s.length() > 0) {
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.putString("unlock_tips", s);
                e.commit();
                PrefsHelper.putString(LockSettingActivity.this, "name", s);
                Toast.makeText(LockSettingActivity.this, "save successfully", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(LockSettingActivity.this, "Can't save. Try again !!", Toast.LENGTH_LONG).show();
            }
        }
        if (view.getId() == btnRate.getId()) {
            // getStoreUrl picks a store-app search URI or a web URL for the publisher.
            String url = getStoreUrl(this, "SamplePublisher");
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));

        }
        // These last checks compare view references rather than ids, which gives the same result
        // for views found in this layout.
        if (view == btnDownloadCLock) {
            openAppInStore(this, "com.pikachu.mini");
        }
        if (view == layoutPreview) {
            Intent i = new Intent(LockSettingActivity.this, LockScreenActivity.class);
            // The preview starts LockScreenActivity with FLAG_ACTIVITY_NEW_TASK.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        if (view == mPasscodeLock) {
            // A stored passcode shorter than 3 characters opens the setter with request code 2.
            // For example, "12" opens the setter, while "1234" toggles the passcode. The toggle
            // updates the label, writes SetPasscode "Yes" or "No", and logs the event.
            if (passcode.length() < 3) {
                startActivityForResult(new Intent(LockSettingActivity.this,
                        SetCPasscodeActivity.class), 2);
                overridePendingTransition(R.anim.animation, R.anim.animation2);

            } else {

                if (!isPasscodeEnable) {
                    isPasscodeEnable = true;
                    tv_active_passcode
                            .setText("Deactivate\nPasscode");
                    PrefsHelper.putString(LockSettingActivity.this,
                            "SetPasscode", "Yes");
                    EventLogger.logEvent(this, "Enable Passcode");
                } else {
                    isPasscodeEnable = false;
                    tv_active_passcode.setText("Activate Passcode");
                    PrefsHelper.putString(LockSettingActivity.this,
                            "SetPasscode", "No");
                    EventLogger.logEvent(this, "Disable Passcode");
                }
            }
        }

    }

    /**
     * Resolves a market search URI against the installed apps. If any activity can handle it, the
     * market URI is returned. Otherwise the Google Play web URL for the same developer is
     * returned.
     */
    private String getStoreUrl(Activity c, String developer) {
        PackageManager packageManager = c.getApplicationContext()
                .getPackageManager();
        Uri uri = Uri.parse("market://search?q=pub:" + developer);
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
        if (intent.resolveActivity(packageManager) != null) { //play is available
            return "market://search?q=pub:" + developer;
        } else { //Non-play variant
            return "https://play.google.com/store/apps/developer?id=" + developer;
        }
    }

    /**
     * Tries the market details URI first. Any Throwable, such as no activity for the market
     * scheme, falls back to the web URL. A second failure is ignored.
     */
    public static void openAppInStore(Context c, String app) {
        try {
            c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app)));
        } catch (Throwable t) {
            try {
                c.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + app)));
            } catch (Throwable e2) {
            }
        }
    }

    /**
     * Builds one toast naming which of write settings, overlay drawing and storage access are
     * still missing. It is shown on every call, and with nothing missing only the leading " Fail "
     * remains. The TargetApi mark covers the API 23 calls. It is reached only through requests
     * made when SDK_INT is 23 or higher.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void handlePermissionResult(Activity c, int requestCode,
                                              String[] permissions, int[] grantResults) {
        String failures = " Fail ";
        if (!Settings.System.canWrite(c)) {
            failures = failures + " - write setting";
        }

        if (!Settings.canDrawOverlays(c)) {
            failures = failures + " - Draw over";
        }

        if (c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || c.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            failures = failures + " - Read write ";
        }
        Toast.makeText(c, failures, Toast.LENGTH_SHORT).show();

        // permissions and grantResults are parallel arrays indexed together. Only a denied
        // WRITE_EXTERNAL_STORAGE opens the settings dialog, so a denial of the read permission
        // alone shows just the toast.
        if (requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; ++i) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showRationale = c.shouldShowRequestPermissionRationale(permission);

                    String msg = "";

                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE
                            .equals(permission)) {
                        msg = "Please allow permission Storage to continue using app!";
                        if (!showRationale) {
                            showPermissionDialog(c, permission, msg);
                        } else {
                            showPermissionDialog(c, permission, msg);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both the read and write storage permissions must be granted. One missing permission returns
     * false.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(logTag, "Permission is granted");
                return true;
            } else {

                Log.v(logTag, "Permission is revoked");
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(logTag, "Permission is granted");
            return true;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is gated. Returning true consumes it, so no view gets that gesture. The
        // checks run in order, storage, then overlay, then write settings, and each touch runs
        // them again. For example, with storage granted and overlay missing, the overlay screen
        // opens and the tap goes nowhere. A later tap reaches the views only once all three pass.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (!checkStoragePermission()) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, permissionRequestCode);
                return true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                requestOverlayPermission();
                return true;
            }

            if (!ensureWriteSettings()) {
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);
        // The shared static handler does the work, so this activity passes its own instance.
        handlePermissionResult(this, requestCode,
                permissions, grantResults);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("Focus debug", "Focus changed !");

        // On losing window focus, ACTION_CLOSE_SYSTEM_DIALOGS is broadcast, which asks open system
        // dialogs to close.
        if (!hasFocus) {
            Log.d("Focus debug", "Lost focus !");

            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is only logged. Every key still goes to super, so back reaches onBackPressed and
        // its ExitDialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.d("", "dsafsd");
        }
        return super.onKeyDown(keyCode, event);
    }
}
