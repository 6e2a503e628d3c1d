package com.elnorix.GirlyWallpapersHDG;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** What the platform offers for setting a wallpaper. */
public final class WallpaperCompat {

    /** The "set as" chooser (ACTION_ATTACH_DATA) exists from Gingerbread on. */
    public static boolean canUseChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /** The app ships no wallpaper screen of its own. */
    public static boolean hasWallpaperFallback() {
        return false;
    }

    /** Opens the platform's own wallpaper picker. */
    public static void showWallpaperFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
