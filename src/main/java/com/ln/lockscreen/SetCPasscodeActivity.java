/*
 * Saves a passcode of three or more characters into PrefsHelper, switches the passcode on and
 * returns RESULT_OK; a shorter entry only shows a toast.
 */
package com.ln.lockscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ln.util.PrefsHelper;

import lock.screen.ios.R;

/**
 * Stores a passcode of at least 3 digits and turns the passcode on. Back leaves both unchanged.
 */
public class SetCPasscodeActivity extends Activity implements View.OnClickListener {
    EditText edtPasscode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode);
        edtPasscode = findViewById(R.id.passcode);
        findViewById(R.id.save).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String s = edtPasscode.getText().toString();
        // Counts characters, so "12" is refused and "123" accepted; nothing is stored on refusal.
        if (s.length() < 3) {
            Toast.makeText(this, "Passcode needs at least 3 digits", Toast.LENGTH_LONG).show();
            return;
        }
        PrefsHelper.putString(this, "Passcode", s);
        PrefsHelper.putString(this, "SetPasscode", "Yes");
        // Back skips this and leaves the default canceled result, so the caller can tell a save
        // from a cancel.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
