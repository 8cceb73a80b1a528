package com.ln.lockscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks whether to leave the app, and shows itself when created. Yes finishes the activity.
 */
public class ExitDialog extends AlertDialog {
    public ExitDialog(final Activity activity, int theme) {
        super(activity, theme);
        setMessage("Do you want to exit?");
        setButton(BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        // No only dismisses; the activity stays open.
        setButton(BUTTON_NEGATIVE, "No", (DialogInterface.OnClickListener) null);
        // Creating the dialog is enough to display it.
        show();
    }
}
