package com.elnorix.GirlyWallpapersHDG;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt here: it serves no ad, and leaves the
 * container empty and out of sight.
 */
public final class ContentAds {

    public static void load(Activity activity, LinearLayout container) {
        if (container != null) {
            container.removeAllViews();
            container.setVisibility(View.GONE);
        }
    }
}
