package android.app.wallpaper;

/**
 * Host stand-in: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which the
 * SDK 35 android-all lacks. It is only on the test class path and is never used.
 */
public final class WallpaperDescription {
}
