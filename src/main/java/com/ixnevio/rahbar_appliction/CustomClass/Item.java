package com.ixnevio.rahbar_appliction.CustomClass;

import android.graphics.Bitmap;

/**
 * One tile of a video grid: the video's thumbnail (or the default image) and its title.
 */
public class Item {
    private Bitmap image;
    private String title;

    public Item(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
