/*
 * Shows thumbnails of images bundled as app assets in a grid or list, and opens a detail screen on
 * tap or offers "set as wallpaper" and "share" from a long-press context menu. onCreate sizes the
 * thumbnails from the display and installs GridAdapter. Its ThumbnailHolder sends taps to
 * openPhotoDetail and builds the menu: the group id picks the action and the item id carries the
 * adapter position. Setting a wallpaper first needs the storage write permission, and the position
 * waits in selectedIndex until setAsWallpaper copies the asset to a public pictures folder,
 * registers it with the media store and offers it to a "set as" chooser. The wallpaperPending flag
 * is shared with a receiver registered in onCreate and unregistered in onDestroy, which shows a
 * success toast after a direct WallpaperManager write.
 */
package com.elnorix.GirlyWallpapersHDG;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The activity is its own PhotoClickListener: onCreate hands this to GridAdapter, so thumbnail
 * taps come back to openPhotoDetail.
 */
public class Gallery59932 extends AndromoActivity implements PhotoClickListener  {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Created only in onCreate and only when the layout contains the recycler view.
     */
    GridAdapter adapter;

    // Wallpaper
    private static boolean wallpaperEnabled = !WallpaperSettings.isWallpaperDisabled();
    /**
     * Read back by onRequestPermissionsResult after the system permission dialog returns, since
     * that result arrives asynchronously.
     */
    private int selectedIndex;    // Used with the runtime permissions API
    /**
     * Set to 2 before the rationale dialog is shown; onRequestPermissionsResult handles only
     * request code 2 itself.
     */
    int permissionRequestCode;
	/**
	 * Static, like wallpaperEnabled, so the static nested ThumbnailHolder can read both flags when
	 * it decides whether to attach a context menu.
	 */
	private static boolean shareEnabled = true;
    /**
     * Set true just before a direct WallpaperManager.setStream call and cleared on IOException or
     * by the receiver, so only that path produces the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * An inner-class instance, so it can read and clear wallpaperPending on this activity.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    // Layout properties
    private static final int LINEAR_LAYOUT_MODE = 0;
    private static final int GRID_LAYOUT_MODE = 1;
    int viewMode = -1;
    private int lastIndex = -1;
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * onCreate chooses the layout manager from layoutStyle, which starts as grid mode; the linear
     * and default branches are taken only if it is changed.
     */
    private int layoutStyle = GRID_LAYOUT_MODE;

	/**
	 * Shared by every instance and used only by isParentReachable.
	 */
	private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /** Copies the specified index image out of the APK and into the gallery. */
    private Uri copyAssetToGallery(final int index, boolean isWallpaper) {

        String photoPath = photoPath(index);
        if (photoPath != "") {

            Uri fileUri = Uri.parse(photoPath);

            if (fileUri != null) {

                String newPhotoName;
                String newPhotoExt;

                // The name comes from the last path segment and the extension from the last dot
                // onward, dot included: "sunset.png" gives the extension ".png".
                newPhotoName = fileUri.getLastPathSegment();
                newPhotoExt = newPhotoName.substring(newPhotoName.lastIndexOf("."));
                // The only caller passes wallpaperEnabled, which is true whenever setAsWallpaper
                // gets this far, so copies are named "wallpaper" plus the asset's extension, e.g.
                // wallpaper.png.
                if (isWallpaper) {
                    if (newPhotoName != null && !"".equals(newPhotoName)) {
                        newPhotoExt = newPhotoName.substring(newPhotoName.lastIndexOf("."));
                        newPhotoName = "wallpaper";
                    } else {
                        newPhotoName = "wallpaper";
                        newPhotoExt = ".jpg";
                    }
                } else {
                    if (newPhotoName == null || "".equals(newPhotoName)) {
                        newPhotoName = "image";
                        newPhotoExt = ".jpg";
                    }
                }

                File saveFolder = null;
                // getExternalStoragePublicDirectory exists only from API 8 on. Older builds
                // assemble the same Pictures subfolder path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    saveFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Girly Wallpapers HD G");
                } else {
                    saveFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Girly Wallpapers HD G");
                }
                // Created on first use. If creation fails, opening the output file throws an
                // IOException, which the catch below handles.
                if (!saveFolder.exists()) {
                    saveFolder.mkdirs();
                }

                String saveFile = saveFolder.getAbsolutePath();
                if (saveFile != null) {
                    // Adds a counter so earlier copies are kept: with wallpaper.png already
                    // present, the new copy becomes wallpaper1.png.
                    saveFile = uniqueFileUrl(saveFile, newPhotoName, newPhotoExt);
                }

                Uri newFileUri = null;
                File newFile = null;
                if (saveFile != null) {
                    newFileUri = Uri.parse(saveFile);
                    if (newFileUri != null) {
                        newFile = new File(newFileUri.getPath());
                    }
                }

                if (newFile != null) {
                    try {
                        // Copy the image
                        copyStream(getResources().getAssets().openFd(photoPath), newFile);

                        // Notify the gallery app of the new media file
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, newFileUri));
                    } catch (IOException ex) {
                    	ex.printStackTrace();
                        // A partial copy must not reach the chooser, and the user is told.
                        newFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

                return newFileUri;
            }
        }

        return null;
    }

    /** Attempts to make a unique file URL from the specified parameters. */
    private static String uniqueFileUrl(String dir, String name, String ext) {

        // Tries name+ext, then name1+ext, name2+ext and so on until no file exists: with
        // wallpaper.jpg and wallpaper1.jpg on disk, dir/wallpaper2.jpg is chosen.
        String fileName = name + ext;
        int index = 0;

        File f = new File(dir, fileName);

        while (f.exists()) {
            fileName = name + (++index) + ext;
            f = new File(dir, fileName);
        }

        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Copies the whole asset into dest in 8 KB chunks and closes both streams in finally. Errors
     * are logged and rethrown so the caller can delete the partial file and tell the user.
     */
    private static void copyStream(AssetFileDescriptor afd, File dest) throws IOException {

        InputStream in = null;
        OutputStream out = null;

        try {

            byte[] buf = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            int len;

            // read returns -1 only at end of stream. The last chunk is usually shorter than the
            // buffer, so only len bytes are written each time.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException iox) {
        	iox.printStackTrace();
            // Rethrown after logging so copyAssetToGallery's catch still runs.
            throw iox;
        } finally {
            try {
                if (in != null) in.close();
                // Closing the BufferedOutputStream flushes its buffer. Without this, up to 8 KB at
                // the end of the image would never reach the file.
                if (out != null) out.close();
            } catch (IOException iox) {
            	iox.printStackTrace();
                throw iox;
            }
        }
    }

    /**
     * Maps a position to an asset path through Gallery59932_photo_files, while the adapter lists
     * Gallery59932_photo_index_files. Both arrays must therefore line up by position, and this one
     * must be at least as long, or an index from the grid throws ArrayIndexOutOfBoundsException.
     */
    private String photoPath(final int index) {

        String[] photoFiles = getResources().getStringArray(R.array.Gallery59932_photo_files);

        if (photoFiles[index] != "") {
            // An entry "a.jpg" becomes "Gallery59932/gallery_473462_333925_59932/a.jpg". That
            // folder must match the one onBindViewHolder uses for thumbnails.
            return new StringBuilder().append("Gallery59932").append("/").append("gallery_473462_333925_59932").append("/")
                    .append(photoFiles[index]).toString();
        } else {
            // Callers treat "" as "no photo here" and skip wallpaper or share work.
            return "";
        }
    }

    /** Sets the specified index photo as the wallpaper. */
    private void setAsWallpaper(final int index) {

        // Nothing happens when wallpapers are disabled. On Gingerbread and later, or when
        // WallpaperCompat allows the chooser, the image is copied out and offered to a "set as"
        // chooser; otherwise the asset stream goes straight to WallpaperManager.
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.canUseChooser()) {
                if (wallpaperEnabled) {
    		        String photoPath = photoPath(index);
                    if (photoPath != "") {

                        // Storage permission has already been granted or requested by
                        // onContextItemSelected before this copy to external storage.
                        Uri uri = copyAssetToGallery(index, wallpaperEnabled);

                        // Attempt to set the selected image as the wallpaper
                        File newFile = new File(uri.getPath());
                        String filePath = newFile.getAbsolutePath();
                        // Looks for the media-store row whose DATA column equals the copy's
                        // absolute path. The scan broadcast sent during the copy may not have
                        // finished, so an existing row is reused and a missing one is inserted by
                        // hand.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] { filePath }, null);

                        Uri dataUri = null;
                        if (c != null && c.moveToFirst()) {
                            // The row id is appended to the images table URI; an id of 57 yields
                            // EXTERNAL_CONTENT_URI + "/57".
                            int imageId = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
                            dataUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else {
                            // A row is inserted only when the copy exists, so a failed copy leaves
                            // dataUri null and no chooser is shown.
                            if (newFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                dataUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        // Closed on both branches, after the id has been read.
                        if (c != null) c.close();

                        if (dataUri != null) {
                            // And then attempt to use it
                            Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            // A content URI plus read and write grant flags lets the receiving app
                            // open the image without storage permission of its own; the "mimeType"
                            // extra repeats the type for receivers that read it.
                            setAsIntent.setDataAndType(dataUri, "image/*");
                            setAsIntent.putExtra("mimeType", "image/*");
                            setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent destIntent = Intent.createChooser(setAsIntent,
                                    getString(R.string.set_as_chooser_title));
                            destIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            try {
                                startActivity(destIntent);
                            } catch (android.content.ActivityNotFoundException ex) {
                                // No activity could handle the chooser. The WallpaperCompat
                                // fallback is used if it has one, otherwise the image is set
                                // directly.
                                if (WallpaperCompat.hasWallpaperFallback()) {
                                    WallpaperCompat.showWallpaperFallback(this);
                                } else {
                                    try {
		        						// As a last resort, try to use the old-style API
		        				        if (photoPath != "") {
                                            // Set before setStream so that the wallpaper-changed
                                            // broadcast it triggers finds the flag true and shows
                                            // the success toast.
                                            wallpaperPending = true;
                                            InputStream photoStream = getResources().getAssets().open(photoPath);
                                            WallpaperManager.getInstance(this).setStream(photoStream);
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ioe) {
                                        // Cleared on failure so that a later, unrelated wallpaper
                                        // change does not show a success toast.
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    } catch (NullPointerException npe) {
                                    }
                                }
                            }
                        }
		            }
                }
            } else {
                // Builds without the chooser route write the raw asset stream to the wallpaper at
                // once; no copy or media-store entry is made.
                try {
	                String photoPath = photoPath(index);
	                if (photoPath != "") {
                        wallpaperPending = true;
                        InputStream photoStream = getResources().getAssets().open(photoPath);
                        WallpaperManager.getInstance(this).setStream(photoStream);
                        getActivityTitleForAnalytics();
                    }
                } catch (IOException ioe) {
                    wallpaperPending = false;
	                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /** Shows the detail view for the specified photo index. */
    @Override
    public final void openPhotoDetail(final int index) {

	    // The detail activity is looked up by name, so taps do nothing if that class cannot be
	    // loaded. CLEAR_TOP reuses an existing detail screen in the back stack, and the tapped
	    // position travels as "index_position".
	    try {
            Class<?> detailClass = Class.forName("com.elnorix.GirlyWallpapersHDG.Gallery59932_Content");
            Intent detailIntent = new Intent(this, detailClass);
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            detailIntent.putExtra("index_position", index);
            ActivityNavigator.start(this, detailIntent);
        } catch (ClassNotFoundException cnfe) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery59932_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
	public void onBackPressed() {
    	super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The item id carries the adapter position set in onCreateContextMenu. NO_POSITION goes
        // to the superclass.
        int photoIndex = item.getItemId();

        if (photoIndex != RecyclerView.NO_POSITION) {
            // The groups match those added in onCreateContextMenu: 1 sets the wallpaper and 3
            // shares. Group 2 is never added there and simply ends with return true.
            switch (item.getGroupId()) {

                case 1:

                    if (wallpaperEnabled) {

                        // Code and position are stored first because both the rationale dialog and
                        // the system permission dialog return later, outside this call.
                        permissionRequestCode = 2;
                        selectedIndex = photoIndex;   // Storing this for later

                        // Check permissions as needed to cover runtime permissions.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The user declined before, so a dialog explains why. Only its OK
                            // button requests the permission; Cancel just closes it.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                AlertDialog.Builder permissionDialogBuilder = new AlertDialog.Builder(this);
                                permissionDialogBuilder.setMessage(R.string.file_save_permission_request);

                                DialogInterface.OnClickListener permissionDialogListener =
                                        new DialogInterface.OnClickListener() {
                                            public final void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        ActivityCompat.requestPermissions(Gallery59932.this,
                                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        };

                                permissionDialogBuilder.setPositiveButton(android.R.string.ok, permissionDialogListener);
                                permissionDialogBuilder.setNegativeButton(android.R.string.cancel, permissionDialogListener);

                                // Display the dialog
                                permissionDialogBuilder.create().show();
                                // Returning true marks the item handled even though the wallpaper
                                // is set later, in onRequestPermissionsResult.
                                return true;
                            } else {

                                // Request the permission. The result will be received in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                return true;
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set straight
                            // away with the stored position.
                            setAsWallpaper(selectedIndex);
                        }
                    }
                    break;

                case 2:
                    break;

                case 3:
                    if (shareEnabled) {

                        // Share the selected photo
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String photoPath = photoPath(photoIndex);
                            if (photoPath != "") {
                                // The stream is a content URI naming the asset path under the
                                // app's provider authority. No copy is made and no storage
                                // permission is requested to share.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.elnorix.GirlyWallpapersHDG.provider.FileAssetProvider/" + photoPath));
                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                shareIntent = null;
                            }
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        } else {
                            // An empty asset path breaks out of the switch and still returns true,
                            // so the menu item counts as handled.
                            break;
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }

        } else {
            // NO_POSITION means the holder was not bound to a row when the menu was built.
            return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Handle the Wallpaper Set receiver
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; these two calls must stay paired, since
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, filter);

        // Loaded only while still -1, so a value already set is not overwritten.
        if (viewMode == -1) {
            viewMode = ViewModeSettings.getViewMode(this);
        }

        setToolbarTitle(R.string.Gallery59932_activity_title);

        // Get a reference to the Recycler view object
        recyclerView = findViewById(R.id.recycler);

        // If the Recycler view is available
        if (recyclerView != null) {

            // Get the available window width
            final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            final Display wd = windowManager.getDefaultDisplay();

            // This determines the overall window dimension
            final int wdim = Math.min(wd.getWidth() / 3, wd.getHeight() / 3);
            columnCount = wd.getWidth() / wdim;
            if (columnCount < (double) wd.getWidth() / wdim) {
                columnCount++;
            }

            // Re-calculate the thumbnail dimension, to make use of all of the available screen space
            thumbnailSize = wd.getWidth() / columnCount;

            // The RecyclerView's size does not depend on its contents
            recyclerView.setHasFixedSize(true);

            // layoutStyle starts as grid mode, so by default this builds a GridLayoutManager with
            // the computed column count.
            switch (layoutStyle) {
                case LINEAR_LAYOUT_MODE:

                    // Use a linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID_LAYOUT_MODE:

                    // Use a grid layout manager
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:

                    // Use a linear layout manager
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // Create and set an adapter for populating the view with photos
            adapter = new GridAdapter(this, thumbnailSize, this);

            // Add spacing between the grid items
            if (layoutStyle == GRID_LAYOUT_MODE) {
                // Spacing is added only in grid mode, where cells sit side by side.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }

            recyclerView.setAdapter(adapter);
        }

        ContentAds.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {

        super.onDelayedAdLoad();

        // Loads the content ad again when the superclass runs its delayed ad load.
        ContentAds.load(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate. Without it the activity would stay reachable from
        // the system after it is destroyed.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Other request codes belong to the superclass.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Check if there are results
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Uses the position saved when the menu item was chosen, since the permission
                    // result carries no photo index.
                    setAsWallpaper(selectedIndex);
                }
            }
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        // This layout must contain R.id.recycler; otherwise onCreate skips all grid setup.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * ACTION_WALLPAPER_CHANGED fires for every wallpaper change. The wallpaperPending check limits
     * the toast to a direct WallpaperManager.setStream call started here.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static, so it holds no activity reference of its own. Each position becomes a square
     * thumbnail fetched through the shared ThumbnailCache.
     */
    public static final class GridAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private int thumbnailSize;
        /**
         * Thumbnails come from this array, while photoPath uses Gallery59932_photo_files for the
         * full images at the same position.
         */
        int photoArrayId = R.array.Gallery59932_photo_index_files;
        String[] photoFiles;
        private ThumbnailCache imageLoader = null;
        private PhotoClickListener clickListener;
        Resources resources;

        /**
         * Forwards taps as detail requests and builds the wallpaper and share menu for its row.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public ThumbnailHolder(final View v, final int thumbnailSize, PhotoClickListener clickListener) {
                super(v);

                this.clickListener = clickListener;
                v.setOnClickListener(this);

                // Long-press menus are attached only when at least one action is enabled;
                // otherwise the menu would hold just a title.
                if (wallpaperEnabled || shareEnabled) {
                    v.setOnCreateContextMenuListener(this);
                }

                thumbnail = v.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Every thumbnail is a square with side thumbnailSize, matching one grid
                    // column.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // The current adapter position is sent, not the one at bind time, so it still
                    // points at the tapped row after items move.
                    clickListener.openPhotoDetail(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

                // The position goes in as the item id and the action as the group id;
                // onContextItemSelected reads both back from the MenuItem.
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public GridAdapter(final Context context, int thumbnailSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader= ThumbnailCache.getInstance(context);

            resources = context.getResources();
            // Read once at construction, so getItemCount and binding both use this same snapshot.
            photoFiles = resources.getStringArray(photoArrayId);

            this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ThumbnailHolder thumbHolder = (ThumbnailHolder) holder;
            if (thumbHolder != null) {
                if (thumbHolder.thumbnail != null) {

                    // Same folder prefix as photoPath, but the file name comes from the thumbnail
                    // array.
                    String photoPath = "Gallery59932" + "/" + "gallery_473462_333925_59932" + "/" + photoFiles[position];
                    ThumbnailLoadCallback callback = new ThumbnailLoadCallback(thumbHolder.thumbnail, photoPath);

                    // The tag is set before the cache lookup. A cached bitmap is shown at once and
                    // the tag cleared; otherwise the tag keeps the awaited path, and the callback
                    // holds both view and path.
                    thumbHolder.thumbnail.setTag(photoPath);

                    BitmapDrawable bmp = imageLoader.getThumbnail(photoPath, callback);
                    if (bmp != null) {
                        thumbHolder.thumbnail.setImageDrawable(bmp);
                        thumbHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; attaching
            // here would add the view twice.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbnailSize, clickListener);
        }

    }

}
