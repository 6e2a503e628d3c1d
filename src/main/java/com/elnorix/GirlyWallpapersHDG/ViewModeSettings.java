package com.elnorix.GirlyWallpapersHDG;

import android.content.Context;
import android.preference.PreferenceManager;

/** The view mode of the photo index, kept in the app's default preferences. */
public final class ViewModeSettings {

    private static final String VIEW_MODE = "view_mode";
    private static final int GRID_VIEW_MODE = 1;

    public static int getViewMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(VIEW_MODE, GRID_VIEW_MODE);
    }
}
