/*
 * Robolectric tests that drive the launcher screen as a user would. They wait for the grid
 * thumbnails, tap and long-press photos and answer the dialogs, then check the started intents,
 * the copied wallpaper files, the wallpaper manager and the shared content URI. Each test starts
 * from a fresh launch. Photos are told apart by their centre pixel, so COLOURS must follow the
 * order of the index files.
 */
package com.elnorix.GirlyWallpapersHDG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Native graphics mode makes bitmap decoding produce real pixels, which the colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    private static final String PHOTO_2 = "Gallery59932/gallery_473462_333925_59932/photo_2.jpg";
    /**
     * Expected RGB of each photo by index; assertColour compares only red, green and blue, so no
     * alpha is given.
     */
    private static final int[] COLOURS = {0xE91E63, 0x3F51B5, 0xFFC107};

    private Application app;
    private Gallery59932 gallery;
    private RecyclerView recycler;

    /** Starts the app as the launcher does: the manifest's MAIN/LAUNCHER activity. */
    @Before
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Resolving the launcher activity from the manifest checks that the gallery is the entry
        // screen, since the cast below fails otherwise.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, resume and visible, so the grid is laid out before the test
        // reads its children.
        gallery = (Gallery59932) Robolectric.buildActivity(launcherClass, launcher).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
        // Thumbnails decode on a real background thread and arrive through main-looper posts, so
        // the loop alternates short sleeps with draining the looper, for up to about five seconds
        // (500 × 10 ms).
        for (int i = 0; i < 500 && !thumbnailsShown(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * True only once at least one row is attached and no attached thumbnail is still blank; an
     * empty grid counts as not shown.
     */
    private boolean thumbnailsShown() {
        for (int i = 0; i < recycler.getChildCount(); i++) {
            if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                return false;
            }
        }
        return recycler.getChildCount() > 0;
    }

    private static void assertColour(int expected, Bitmap bitmap) {
        // Samples the centre pixel and allows a difference below 8 per channel, leaving room for
        // JPEG compression; on failure the message is the pixel in hex.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(expected)) < 8
                && Math.abs(Color.green(pixel) - Color.green(expected)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) < 8);
    }

    /**
     * Reads the stream to its end in 4 KB chunks and closes it, for byte-for-byte comparisons.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** Long-presses the second thumbnail and picks the menu item at that place. */
    private void chooseForSecondPhoto(int menuItem) {
        recycler.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        // Item 0 of the long-press dialog is set as wallpaper and item 1 is share; idling
        // afterwards runs any work the click posted.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(menuItem);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File savedWallpaper(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Girly Wallpapers HD G/" + name);
    }

    @Test
    public void browseShowsEveryPhotoOfTheIndex() {
        assertEquals(gallery.getString(R.string.Gallery59932_activity_title), gallery.getSupportActionBar().getTitle());
        int count = gallery.getResources().getStringArray(R.array.Gallery59932_photo_index_files).length;
        assertEquals(count, recycler.getAdapter().getItemCount());
        // Every row is attached at once, and COLOURS needs an entry for each photo, so the index
        // must stay small.
        assertEquals(count, recycler.getChildCount());
        for (int i = 0; i < count; i++) {
            ImageView thumbnail = recycler.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
            assertColour(COLOURS[i], ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }
        // The gallery is the first screen: no Up arrow.
        assertEquals(0, gallery.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void tapOpensThatPhoto() {
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();

        // The tap only records an intent; the test then builds the detail screen itself from that
        // intent, which carries index 1.
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery59932_Content.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("index_position", -1));
        Gallery59932_Content content = Robolectric.buildActivity(Gallery59932_Content.class, detail).setup().get();
        // The detail screen's content is a bare ImageView, so it is the first child of
        // android.R.id.content.
        ImageView photo = (ImageView) ((ViewGroup) content.findViewById(android.R.id.content)).getChildAt(0);
        assertColour(COLOURS[1], ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }

    @Test
    public void longPressOffersWallpaperAndShare() {
        recycler.findViewHolderForAdapterPosition(1).itemView.performLongClick();

        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(gallery.getString(R.string.photo_context_menu_title), shadowOf(menu).getTitle());
        assertEquals(2, menu.getListView().getAdapter().getCount());
        MenuItem wallpaper = (MenuItem) menu.getListView().getAdapter().getItem(0);
        MenuItem share = (MenuItem) menu.getListView().getAdapter().getItem(1);
        assertEquals(gallery.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle());
        assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle());
        // Wallpaper is group 1, item 1 and share is group 3, item 1, so the two items share an id
        // and differ only by group.
        assertArrayEquals(new int[] {1, 1, 3, 1}, new int[] {wallpaper.getGroupId(), wallpaper.getItemId(),
                share.getGroupId(), share.getItemId()});
    }

    @Test
    public void wallpaperWithoutPermissionAsksForIt() {
        chooseForSecondPhoto(0);

        // Without the permission, choosing wallpaper requests storage write access with request
        // code 2, the code later tests feed back to onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(gallery).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
    }

    @Test
    public void wallpaperRationaleOkAsksForPermission() {
        // When a rationale is due, an explanation dialog comes first and nothing is requested
        // until it is confirmed.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        chooseForSecondPhoto(0);
        assertNull(shadowOf(gallery).getLastRequestedPermission());

        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedWallpaperIsCopiedAndOfferedToSetAs() throws IOException {
        chooseForSecondPhoto(0);
        // Clears the intents recorded so far, so the next check sees only what the denied result
        // starts.
        shadowOf(gallery).clearNextStartedActivities();
        // A denial must neither start an activity nor write a file.
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertFalse(savedWallpaper("wallpaper.jpg").exists());

        // Grants the permission in the shadow as well as reporting it, so that any later
        // permission check agrees with the result.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gallery.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});

        byte[] photo = read(app.getAssets().open(PHOTO_2));
        // The saved copy must match the asset byte for byte, not a re-encoded bitmap.
        assertArrayEquals(photo, read(new FileInputStream(savedWallpaper("wallpaper.jpg"))));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // The trailing numeric row id is stripped, so only the media store's external images
        // collection is compared.
        assertEquals("content://media/external/images/media", setAs.getData().toString().replaceAll("/\\d+$", ""));
        assertTrue((setAs.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The granted path also runs straight from the menu, and never overwrites an earlier copy.
        chooseForSecondPhoto(0);
        assertArrayEquals(photo, read(new FileInputStream(savedWallpaper("wallpaper1.jpg"))));
    }

    @Test
    public void wallpaperWithoutSetAsAppGoesToWallpaperManager() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes starting an unresolvable intent throw, so with no set-as handler
        // the gallery falls back to setting the wallpaper itself.
        shadowOf(app).checkActivities(true);
        chooseForSecondPhoto(0);

        assertColour(COLOURS[1], shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet: the success message waits for the wallpaper-changed broadcast, which the
        // test sends by hand.
        assertNull(ShadowToast.getTextOfLatestToast());
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsThePhotoThroughTheAssetProvider() throws IOException {
        chooseForSecondPhoto(1);

        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is the asset path under the provider's authority, so receivers read the
        // photo through FileAssetProvider.
        assertEquals("content://com.elnorix.GirlyWallpapersHDG.provider.FileAssetProvider/" + PHOTO_2, stream.toString());
        assertArrayEquals(read(app.getAssets().open(PHOTO_2)), read(app.getContentResolver().openInputStream(stream)));
        try {
            // A path with an extra segment names no asset, so the provider must report the open
            // failure as FileNotFoundException.
            app.getContentResolver().openInputStream(Uri.withAppendedPath(stream, "missing.jpg"));
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
