/*
 * Builds the lock screen from stored settings and unlocks by finishing itself. onCreate picks the
 * wallpaper and tip and decides once whether a passcode is asked; onResume redraws the clock;
 * reaching the slider's maximum checks the passcode, plays the optional tone and vibration, then
 * finishes.
 */
package com.ln.lockscreen;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.util.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import lock.screen.ios.R;

/**
 * Shows over the keyguard with the chosen wallpaper, the time and the unlock tip. Dragging the
 * slider to its end unlocks, after the passcode when one is set.
 */
public class LockScreenActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    EditText edtPasscode;
    /**
     * Read once in onCreate, so a later change to the passcode switch only counts for a new
     * instance.
     */
    boolean isPasscodeEnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.lock_activity);
        ImageView wallpaper = findViewById(R.id.wallpaper);
        String imageId = PrefsHelper.getString(this, "imageid");
        // "0" marks a gallery picture kept as a file path; any other value is a drawable id in
        // decimal text, as ThemeActivity stores it.
        if (imageId.equals("0")) {
            wallpaper.setImageBitmap(BitmapFactory.decodeFile(
                    PrefsHelper.getString(this, "ImagePath")));
        } else {
            wallpaper.setImageResource(Integer.parseInt(imageId));
        }
        TextView tip = findViewById(R.id.tip);
        // Read from the separate "sharepreference" file, not from PrefsHelper's store.
        tip.setText(getSharedPreferences("sharepreference", Context.MODE_MULTI_PROCESS)
                .getString("unlock_tips", "Slide To Unlock"));
        isPasscodeEnable = PrefsHelper.getString(this, "SetPasscode").equals("Yes");
        edtPasscode = findViewById(R.id.passcode);
        if (isPasscodeEnable) {
            edtPasscode.setVisibility(View.VISIBLE);
        }
        SeekBar slider = findViewById(R.id.slider);
        slider.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redone on each resume: "Yes" gives 24-hour time such as 14:05, anything else 12-hour
        // time such as 02:05 PM.
        String format = PrefsHelper.getString(this, "TimeFormat").equals("Yes") ? "HH:mm" : "hh:mm a";
        TextView clock = findViewById(R.id.clock);
        clock.setText(new SimpleDateFormat(format, Locale.getDefault()).format(new Date()));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so code that sets the progress unlocks just as a drag does; with a
        // maximum of 100, progress 99 returns here.
        if (progress < seekBar.getMax()) {
            return;
        }
        if (isPasscodeEnable && !edtPasscode.getText().toString()
                .equals(PrefsHelper.getString(this, "Passcode"))) {
            Toast.makeText(this, "Wrong passcode", Toast.LENGTH_SHORT).show();
            // Resetting to 0 calls this method again, which returns at the first check.
            seekBar.setProgress(0);
            return;
        }
        if (PrefsHelper.getString(this, "Screen_Sound").equals("Yes")) {
            new ToneGenerator(AudioManager.STREAM_SYSTEM, 100)
                    .startTone(ToneGenerator.TONE_PROP_ACK, 150);
        }
        if (PrefsHelper.getString(this, "Vibrate").equals("Yes")) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
        }
        finish();
    }

    /** Back does not unlock: only the slider does. */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
