package com.elnorix.GirlyWallpapersHDG;

/** Receives a tap on a photo thumbnail. */
public interface PhotoClickListener {

    void openPhotoDetail(int index);
}
