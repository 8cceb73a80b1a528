/*
 * Stand-in for the ad service's banner, which is not rebuilt here: no network, no ads. load()
 * puts one plain placeholder into the container, which pause, resume and destroy follow.
 */
package com.ln.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdBanner {
    public static final String BANNER_PLACEMENT = "banner";
    private final Activity activity;
    private final FrameLayout container;
    private final String placement;
    private TextView placeholder;

    public AdBanner(Activity activity, Bundle savedInstanceState, FrameLayout container,
                    String placement) {
        this.activity = activity;
        this.container = container;
        this.placement = placement;
    }

    public void load() {
        placeholder = new TextView(activity);
        placeholder.setText("Ad: " + placement);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setPadding(0, 24, 0, 24);
        placeholder.setBackgroundColor(Color.LTGRAY);
        placeholder.setTextColor(Color.BLACK);
        container.addView(placeholder);
    }

    public void pause() {
        if (placeholder != null) placeholder.setVisibility(View.INVISIBLE);
    }

    public void resume() {
        if (placeholder != null) placeholder.setVisibility(View.VISIBLE);
    }

    public void destroy() {
        container.removeView(placeholder);
        placeholder = null;
    }

    public static void markActive(Context context, boolean active) {
        Log.d("AdBanner", "active: " + active);
    }
}
