/*
 * Builds one tappable image per built-in wallpaper; a tap stores that image's resource id, sets it
 * as the device wallpaper and closes.
 */
package com.ln.lockscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ln.util.PrefsHelper;
import com.ln.wallpaper.WallpaperHelper;

import lock.screen.ios.R;

/**
 * Lists the built-in wallpapers. A tap stores the chosen one as "imageid" and sets it.
 */
public class ThemeActivity extends Activity implements View.OnClickListener {
    /**
     * The array order sets the row order, so child 2 is a12.
     */
    static final int[] WALLPAPERS = {R.drawable.a14, R.drawable.a11, R.drawable.a12, R.drawable.a13};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme);
        LinearLayout themes = findViewById(R.id.themes);
        for (int id : WALLPAPERS) {
            ImageView image = new ImageView(this);
            image.setImageResource(id);
            // The tag carries the id back to onClick.
            image.setTag(id);
            image.setPadding(8, 8, 8, 8);
            image.setOnClickListener(this);
            themes.addView(image);
        }
    }

    @Override
    public void onClick(View view) {
        // An Integer tag becomes decimal text, which LockScreenActivity parses and WallpaperHelper
        // matches as digits.
        String imageId = String.valueOf(view.getTag());
        PrefsHelper.putString(this, "imageid", imageId);
        WallpaperHelper.setWallpaper(this, imageId);
        finish();
    }
}
