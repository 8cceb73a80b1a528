/*
 * Drives the lock screen, MyService, SetCPasscodeActivity, ThemeActivity and parts of the settings
 * screen through Robolectric, using the start, click, text, shown and prefs helpers imported from
 * LockSettingActivityTest. Most tests press controls on the settings screen, then check what was
 * stored or started. Started activities and services queue on the application's shadow and are
 * built here by hand, and each helper that takes one off that queue consumes it.
 */
package com.ln.lockscreen;

import static com.ln.lockscreen.LockSettingActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import lock.screen.ios.R;

/** The lock screen, its service, and the passcode, theme, gallery and exit parts of the settings. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Stands in for the system's media store: every picked URI is the image at {@link #path}. */
    public static class PickedImages extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself; set it before the first query.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Uses the caller's own columns and adds one row holding only path, so the caller must
            // ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Takes the next started activity, checks that it targets LockScreenActivity with
     * FLAG_ACTIVITY_NEW_TASK, then builds and resumes it from that intent; fails if nothing was
     * started.
     */
    LockScreenActivity openLock() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get();
    }

    /**
     * Builds the lock screen directly, without going through the service or the preview.
     */
    static LockScreenActivity lock() {
        return Robolectric.buildActivity(LockScreenActivity.class).setup().get();
    }

    /**
     * Setting the progress to the maximum calls onProgressChanged just as a drag to the end would.
     */
    static void slide(LockScreenActivity lock) {
        SeekBar slider = lock.findViewById(R.id.slider);
        slider.setProgress(slider.getMax());
    }

    /**
     * Opens SetCPasscodeActivity from the settings screen's passcode control, saves the given text
     * and hands the result back; callers check isFinishing to see whether it was accepted.
     */
    static SetCPasscodeActivity setPasscode(LockSettingActivity a, String passcode) {
        click(a, R.id.enable_passcode);
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        SetCPasscodeActivity set = Robolectric.buildActivity(SetCPasscodeActivity.class, open.intent).setup().get();
        ((EditText) set.findViewById(R.id.passcode)).setText(passcode);
        click(set, R.id.save);
        // receiveResult calls onActivityResult on the settings screen, as the framework would.
        shadowOf(a).receiveResult(open.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        return set;
    }

    void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Idling runs the queued broadcast on the main thread; without it, the receiver would not
        // have run by the next line.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffBringsUpLockScreenOnlyWhileLockIsOn() {
        LockSettingActivity a = start().get();
        click(a, R.id.enable_lockscreen);
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class, started).create();
        // create() alone does not call onStartCommand, so it is called directly to check the
        // sticky restart mode.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(started, 0, 1));
        screenOff();
        openLock();
        click(a, R.id.enable_lockscreen);
        assertEquals(started.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        // stopService is only recorded here, so the test destroys the service itself; with its
        // receiver unregistered, the next screen-off starts nothing.
        service.destroy();
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void previewShowsWallpaperTipAndTimeInChosenFormat() {
        LockSettingActivity a = start().get();
        ((EditText) a.findViewById(R.id.edittext_unlocktips)).setText("Swipe up");
        click(a, R.id.unlock_tip);
        click(a, R.id.preview);
        LockScreenActivity lock = openLock();
        // With default settings, the preview shows a14 and a 12-hour clock such as 02:05 PM.
        assertEquals(R.drawable.a14, shown(lock, R.id.wallpaper));
        assertEquals("Swipe up", text(lock, R.id.tip));
        assertTrue(text(lock, R.id.clock).matches("\\d\\d:\\d\\d [AP]M"));
        // Toggling the time format makes the next preview show 24-hour time such as 14:05.
        click(a, R.id.time_format);
        click(a, R.id.preview);
        assertTrue(text(openLock(), R.id.clock).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void sliderUnlocksAfterRightPasscodeOnly() {
        LockSettingActivity a = start().get();
        // Without a passcode, one slide unlocks.
        LockScreenActivity lock = lock();
        slide(lock);
        assertTrue(lock.isFinishing());
        setPasscode(a, "1234");
        // Rebuilt because the lock screen reads the passcode switch only in onCreate.
        lock = lock();
        EditText entry = lock.findViewById(R.id.passcode);
        entry.setText("9999");
        slide(lock);
        assertFalse(lock.isFinishing());
        assertEquals("Wrong passcode", ShadowToast.getTextOfLatestToast());
        // Back is ignored, so the lock stays.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        entry.setText("1234");
        slide(lock);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void unlockSoundsAndVibratesOnlyWhenSwitchedOn() {
        LockSettingActivity a = start().get();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        slide(lock());
        // Both switches start off, so the first unlock plays no tone and does not vibrate.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        click(a, R.id.lock_sound);
        click(a, R.id.lock_vibration);
        slide(lock());
        // Exactly one tone, since the first unlock played none.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void setPasscodeRefusesShortAndBackKeepsAll() {
        LockSettingActivity a = start().get();
        // A two-character passcode is refused: the activity stays open and nothing is stored.
        assertFalse(setPasscode(a, "12").isFinishing());
        assertEquals("", prefs("Passcode"));
        assertTrue(setPasscode(a, "4321").isFinishing());
        // Right after the result, the label holds a line break; a fresh start shows it with a
        // space.
        assertEquals("Deactivate\nPasscode", text(a, R.id.tv_active_passcode));
        assertEquals("4321", prefs("Passcode"));
        click(a, R.id.btnChangePin);
        IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
        SetCPasscodeActivity set = Robolectric.buildActivity(SetCPasscodeActivity.class, open.intent).setup().get();
        ((EditText) set.findViewById(R.id.passcode)).setText("999");
        // Back leaves without saving, so the earlier passcode remains.
        set.onBackPressed();
        shadowOf(a).receiveResult(open.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        assertEquals("4321", prefs("Passcode"));
    }

    @Test
    public void passcodePanelTogglesStoredPasscodeAndLogs() {
        // Stores a passcode, then starts a new settings screen to check the label it reads back.
        setPasscode(start().get(), "4321");
        LockSettingActivity a = start().get();
        assertEquals("Deactivate Passcode", text(a, R.id.tv_active_passcode));
        click(a, R.id.enable_passcode);
        assertEquals("Activate Passcode", text(a, R.id.tv_active_passcode));
        // Turning the switch off writes "No" and turning it on again writes "Yes"; the second
        // EventLogger entry records the enabling.
        assertEquals("No", prefs("SetPasscode"));
        click(a, R.id.enable_passcode);
        assertEquals("Yes", prefs("SetPasscode"));
        assertEquals("Enable Passcode", ShadowLog.getLogsForTag("EventLogger").get(1).msg);
    }

    @Test
    public void chosenThemeBecomesWallpaper() {
        click(start().get(), R.id.btnTheme);
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ((LinearLayout) themes.findViewById(R.id.themes)).getChildAt(2).performClick();
        assertEquals(String.valueOf(R.drawable.a12), prefs("imageid"));
        assertTrue(WallpaperManager.getInstance(app).hasResourceWallpaper(R.drawable.a12));
    }

    @Test
    public void galleryPickBecomesWallpaperAndLockScreenImage() throws Exception {
        File image = File.createTempFile("picked", ".png");
        // Deleted so that Files.copy, which does not overwrite, can create the file.
        image.delete();
        // The path is relative to the module folder the tests run in.
        Files.copy(Paths.get("src/main/res/drawable/a13.png"), image.toPath());
        PickedImages.path = image.getPath();
        // Registers the provider under the authority that the picked URI below names.
        Robolectric.setupContentProvider(PickedImages.class, "picked");
        LockSettingActivity a = start().get();
        click(a, R.id.btnThemeGalaxy);
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Returns a picked image as the gallery would; the settings screen resolves it to the file
        // path.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
        assertEquals(image.getPath(), prefs("ImagePath"));
        // "0" tells the lock screen to decode ImagePath instead of a resource id.
        assertEquals("0", prefs("imageid"));
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        click(a, R.id.preview);
        ImageView shown = openLock().findViewById(R.id.wallpaper);
        assertEquals(image.getPath(), shadowOf(((BitmapDrawable) shown.getDrawable()).getBitmap()).getCreatedFromPath());
    }

    @Test
    public void backAsksBeforeLeaving() {
        LockSettingActivity a = start().get();
        a.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No dismisses the dialog and leaves the settings screen open; idling lets the dismissal
        // run.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing() || a.isFinishing());
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
