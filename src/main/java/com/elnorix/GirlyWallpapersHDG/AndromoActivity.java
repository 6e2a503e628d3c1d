package com.elnorix.GirlyWallpapersHDG;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/** The base of the app's screens: it sets the content view and the action bar. */
public abstract class AndromoActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subclass finds its views once super.onCreate returns.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (!isToolbarEnabled()) {
            actionBar.hide();
        }
        actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
    }

    /** Sets the action bar's title. */
    protected void setToolbarTitle(int titleId) {
        setTitle(titleId);
    }

    /** Called when the screen's ads may be loaded. */
    public void onDelayedAdLoad() {
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /** Tells whether a screen has a parent to go up to. The answer is worked out once and kept. */
    public static class ParentChecker {

        private Boolean reachable;

        public boolean isParentReachable(AndromoActivity activity, String style) {
            if (reachable == null) {
                reachable = false;
                for (String className : activity.getParentClassNamesArray()) {
                    if (className.equals(activity.getClass().getName())) {
                        continue;
                    }
                    try {
                        Class.forName(className);
                        reachable = true;
                        break;
                    } catch (ClassNotFoundException cnfe) {
                    }
                }
            }
            return reachable;
        }
    }
}
