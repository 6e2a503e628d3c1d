/*
 * Shows one bundled photo full screen, picked by the index that the starting intent carries.
 */
package com.elnorix.GirlyWallpapersHDG;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/** Shows one photo of the gallery, filling the screen. */
public class Gallery59932_Content extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageView photo = new ImageView(this);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(photo);

        // A missing extra falls back to 0, the first photo; an index past the array's end throws
        // here, and that exception is not caught below.
        int index = getIntent().getIntExtra("index_position", 0);
        String[] photoFiles = getResources().getStringArray(R.array.Gallery59932_photo_files);
        try (InputStream in = getAssets().open("Gallery59932/gallery_473462_333925_59932/" + photoFiles[index])) {
            photo.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException iox) {
            iox.printStackTrace();
        }
    }
}
