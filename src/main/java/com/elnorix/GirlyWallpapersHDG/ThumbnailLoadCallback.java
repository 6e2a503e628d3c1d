package com.elnorix.GirlyWallpapersHDG;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/** Puts a decoded thumbnail on the view that asked for it, unless the view was recycled since. */
public final class ThumbnailLoadCallback {

    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailLoadCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onThumbnailLoaded(BitmapDrawable thumbnail) {
        // The adapter tags the view with the asset path it waits for; a recycled view carries
        // another path.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(thumbnail);
            imageView.setTag(null);
        }
    }
}
