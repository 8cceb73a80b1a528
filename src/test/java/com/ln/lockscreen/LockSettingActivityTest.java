/*
 * Tests the settings screen, LockSettingActivity, and holds the static helpers that
 * LockScreenActivityTest imports. Each test starts the screen with start() and drives it by
 * clicks, touches or direct callbacks. It then checks PrefsHelper's store, the "sharepreference"
 * file, system settings, or the activities, services and broadcasts Robolectric recorded.
 */
package com.ln.lockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ln.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import lock.screen.ios.R;

@RunWith(RobolectricTestRunner.class)
public class LockSettingActivityTest {
    /**
     * The storage permissions the screen asks for before its controls respond.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * The toast the screen shows for input it refuses.
     */
    static final String CANT_SAVE = "Can't save. Try again !!";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The "sharepreference" file, separate from PrefsHelper's store; mode 0 is private.
     */
    final SharedPreferences stored = app.getSharedPreferences("sharepreference", 0);

    /**
     * setup() brings the screen to resumed; the controller is returned so tests can pause, resume
     * or destroy it.
     */
    static ActivityController<LockSettingActivity> start() {
        return Robolectric.buildActivity(LockSettingActivity.class).setup();
    }

    /**
     * Reads PrefsHelper's store, where an absent key gives "".
     */
    static String prefs(String key) {
        return PrefsHelper.getString(RuntimeEnvironment.getApplication(), key);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * performClick runs the listener at once; idling then runs whatever it posted to the main
     * thread.
     */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int shown(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Touches the view as a finger would. */
    static void tap(Activity a, View v) {
        // Touches 5 pixels inside the view's top-left corner, down then up, through the activity's
        // dispatchTouchEvent, so any handling there runs before the view sees the touch.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the app-op mode for writing system settings, which the screen checks before the lock
     * toggles.
     */
    void writeSettings(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
                AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /**
     * The action of the next started activity, which is taken off the queue.
     */
    String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    @Test
    public void firstLaunchSetsDefaultWallpaperOnce() throws Exception {
        start();
        WallpaperManager wallpapers = WallpaperManager.getInstance(app);
        // The first start applies a14 as both the stored id and the device wallpaper, and
        // SetPasscode moves from PrefsHelper.prepare's "0" to "No".
        assertEquals(String.valueOf(R.drawable.a14), prefs("imageid"));
        assertTrue(wallpapers.hasResourceWallpaper(R.drawable.a14));
        assertEquals("No", prefs("SetPasscode"));
        // Changing the wallpaper and then restarting shows that the default is not applied a
        // second time.
        wallpapers.setResource(R.drawable.a11);
        start();
        assertFalse(wallpapers.hasResourceWallpaper(R.drawable.a14));
    }

    @Test
    public void touchGatesAskInOrderUntilTapsReachControls() {
        LockSettingActivity a = start().get();
        writeSettings(AppOpsManager.MODE_ERRORED);
        View lock = a.findViewById(R.id.enable_lockscreen);
        tap(a, lock);
        // First gate: storage permissions, requested with code 5.
        assertEquals(5, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(WRITE, READ);
        tap(a, lock);
        // With storage granted, the next tap asks to draw over other apps, and the one after asks
        // to write settings; the lock label stays unchanged until every gate passes.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted());
        ShadowSettings.setCanDrawOverlays(true);
        tap(a, lock);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, nextStarted());
        assertEquals("Activate Lock", text(a, R.id.tv_active_lock));
        writeSettings(AppOpsManager.MODE_ALLOWED);
        tap(a, lock);
        assertEquals("Deactivate Lock", text(a, R.id.tv_active_lock));
    }

    @Test
    public void deniedStorageToastsFailedChecksAndOffersSettings() {
        LockSettingActivity a = start().get();
        ShadowSettings.setCanDrawOverlays(true);
        int denied = PackageManager.PERMISSION_DENIED;
        // Calls the permission callback directly, with both storage permissions denied and
        // overlays allowed.
        a.onRequestPermissionsResult(5, new String[]{WRITE, READ}, new int[]{denied, denied});
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast names only the failed check: it mentions read-write access and not drawing
        // over.
        assertTrue(toast, toast.contains("Read write") && !toast.contains("Draw over"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please allow permission Storage to continue using app!", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button opens this app's details in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted());
    }

    @Test
    public void lockToggleRunsServiceAndIsKeptForNextLaunch() {
        ActivityController<LockSettingActivity> screen = start();
        click(screen.get(), R.id.enable_lockscreen);
        assertEquals("Deactivate Lock", text(screen.get(), R.id.tv_active_lock));
        assertNotNull(shadowOf(app).getNextStartedService());
        screen.pause();
        // The flag is checked after pausing; a fresh start then shows the lock on and starts
        // MyService again.
        assertTrue(stored.getBoolean("lockscreen", false));
        assertEquals("Deactivate Lock", text(start().get(), R.id.tv_active_lock));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void switchesToggleStoreAndShowAgain() {
        ActivityController<LockSettingActivity> screen = start();
        int[] ids = {R.id.lock_sound, R.id.lock_vibration, R.id.time_format};
        String[] keys = {"Screen_Sound", "Vibrate", "TimeFormat"};
        for (int i = 0; i < ids.length; i++) {
            // Each switch starts off, turns on with one click and stores "Yes" under the key at
            // the same index; after a restart, each shows on and a click stores "No".
            assertEquals(R.drawable.switch_off, shown(screen.get(), ids[i]));
            click(screen.get(), ids[i]);
            assertEquals(R.drawable.switch_on, shown(screen.get(), ids[i]));
            assertEquals("Yes", prefs(keys[i]));
        }
        screen.pause();
        LockSettingActivity again = start().get();
        for (int i = 0; i < ids.length; i++) {
            assertEquals(R.drawable.switch_on, shown(again, ids[i]));
            click(again, ids[i]);
            assertEquals(R.drawable.switch_off, shown(again, ids[i]));
            assertEquals("No", prefs(keys[i]));
        }
    }

    @Test
    public void screenTimeoutSavesSecondsAsMillisAndRefusesEmptyOrTooLarge() throws Exception {
        LockSettingActivity a = start().get();
        EditText field = a.findViewById(R.id.time_timeout);
        // 45 seconds is saved as 45 × 1000 = 45000 ms in the system setting and as "45" in the
        // settings file.
        field.setText("45");
        click(a, R.id.change_screen_timeout);
        // Each bad value only shows the toast and leaves the 45 seconds in place: empty text;
        // 9999999 seconds, since 9,999,999,000 ms is beyond an int's 2,147,483,647; and a number
        // too long for an int at all.
        for (String bad : new String[]{"", "9999999", "99999999999"}) {
            field.setText(bad);
            click(a, R.id.change_screen_timeout);
            assertEquals(CANT_SAVE, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(45000, Settings.System.getInt(app.getContentResolver(), "screen_off_timeout"));
        assertEquals("45", stored.getString("timeout", null));
    }

    @Test
    public void unlockTipIsSavedAndShownAgainButNotWhenEmpty() {
        LockSettingActivity a = start().get();
        EditText tip = a.findViewById(R.id.edittext_unlocktips);
        assertEquals("Slide To Unlock", tip.getText().toString());
        tip.setText("Swipe up");
        click(a, R.id.unlock_tip);
        // Saved under PrefsHelper's "name" key; an empty tip is refused, and the saved one shows
        // on the next start.
        assertEquals("Swipe up", prefs("name"));
        tip.setText("");
        click(a, R.id.unlock_tip);
        assertEquals(CANT_SAVE, ShadowToast.getTextOfLatestToast());
        assertEquals("Swipe up", text(start().get(), R.id.edittext_unlocktips));
    }

    @Test
    public void storeButtonsOpenWebPagesWithoutStoreApp() {
        LockSettingActivity a = start().get();
        click(a, R.id.rate_app);
        // The rate button opens the publisher's store page by its web address.
        assertEquals("https://play.google.com/store/apps/developer?id=SamplePublisher",
                shadowOf(app).getNextStartedActivity().getDataString());
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.pikachu.mini");
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // checkActivities(true) makes starting any intent that no activity resolves throw, and
        // only a browser is registered for the web link, so the store app is absent here.
        shadowOf(app).checkActivities(true);
        click(a, R.id.downloadnewapp);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void adBannerFollowsLifecycleAndFocusLossClosesSystemDialogs() {
        ActivityController<LockSettingActivity> screen = start();
        FrameLayout ads = screen.get().findViewById(R.id.adViewContainer);
        // The container's first child is the banner view added on start.
        View banner = ads.getChildAt(0);
        screen.pause();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        screen.resume();
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Losing window focus sends ACTION_CLOSE_SYSTEM_DIALOGS as the first recorded broadcast.
        screen.get().onWindowFocusChanged(false);
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, shadowOf(app).getBroadcastIntents().get(0).getAction());
        screen.pause().stop().destroy();
        // Destroying the screen removes the banner from its container.
        assertEquals(0, ads.getChildCount());
    }
}
