/*
 * Loads asset images as drawables on one background thread and returns them through callbacks on
 * the main thread, keeping each in a map for later immediate hits. One instance exists per
 * process, built from the application context. Inserts into the map happen only in tasks posted to
 * the main looper.
 */
package com.elnorix.GirlyWallpapersHDG;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Decodes asset photos off the main thread and keeps them for the app's lifetime. */
public final class ThumbnailCache {

    private static ThumbnailCache instance;

    private final Context context;
    private final Map<String, BitmapDrawable> thumbnails = new HashMap<String, BitmapDrawable>();
    /**
     * A single worker decodes one asset at a time, in request order.
     */
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThumbnailCache(Context context) {
        this.context = context;
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's activity lets the instance
            // outlive the screen that first asked.
            instance = new ThumbnailCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Answers the cached thumbnail of the asset, or null after starting to decode it; the callback
     * then receives it on the main thread.
     */
    public BitmapDrawable getThumbnail(final String assetPath, final ThumbnailLoadCallback callback) {
        BitmapDrawable cached = thumbnails.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // Repeated misses for the same path before the first decode finishes each queue another
        // decode, and the last one posted replaces the map entry.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final BitmapDrawable thumbnail;
                try (InputStream in = context.getAssets().open(assetPath)) {
                    thumbnail = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                } catch (IOException iox) {
                    iox.printStackTrace();
                    // On a read failure nothing is cached and the callback is never called.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnails.put(assetPath, thumbnail);
                        callback.onThumbnailLoaded(thumbnail);
                    }
                });
            }
        });
        return null;
    }
}
