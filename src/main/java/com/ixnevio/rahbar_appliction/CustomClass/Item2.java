package com.ixnevio.rahbar_appliction.CustomClass;

import android.graphics.Bitmap;

/**
 * One row of a Custom list: a title, a name and an image.
 */
public class Item2 {
    private String title;
    private String name;
    private Bitmap image;

    public Item2(String title, String name, Bitmap image) {
        this.title = title;
        this.name = name;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public Bitmap getImage() {
        return image;
    }
}
