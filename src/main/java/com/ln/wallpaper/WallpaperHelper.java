package com.ln.wallpaper;

import android.app.WallpaperManager;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class WallpaperHelper {
    /**
     * Sets the device wallpaper. The value is a drawable id as text, or else an image file's path.
     */
    public static void setWallpaper(Context context, String value) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        try {
            // Only all-digit text counts as a drawable id; anything else, including "", is opened
            // as a file.
            if (value.matches("\\d+")) {
                wallpaperManager.setResource(Integer.parseInt(value));
            } else {
                try (InputStream in = new FileInputStream(value)) {
                    wallpaperManager.setStream(in);
                }
            }
        } catch (IOException e) {
            // Failures are only logged; callers get no signal.
            Log.e("WallpaperHelper", "Can't set wallpaper " + value, e);
        }
    }
}
