package com.elnorix.GirlyWallpapersHDG;

/** The app's wallpaper setting. */
public final class WallpaperSettings {

    /** This app offers "set as wallpaper". */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
