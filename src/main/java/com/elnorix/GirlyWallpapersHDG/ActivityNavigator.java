/*
 * Launches a screen by handing the given intent to the activity's startActivity.
 */
package com.elnorix.GirlyWallpapersHDG;

import android.app.Activity;
import android.content.Intent;

/** Starts the app's screens. */
public final class ActivityNavigator {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
