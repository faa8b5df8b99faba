/*
 * Holder for one row: name, description, image and APK path are set once in the constructor and
 * only read through getters, with no null checks.
 */
package com.teldatix.zionapksender;

import android.graphics.Bitmap;

/**
 * One row of CustomAdapter: an app's name, description, image and the path of its APK file.
 */
public class DataModel {
    private String name;
    private String desc;
    private Bitmap image;
    private String path;

    public DataModel(String name, String desc, Bitmap image, String path) {
        this.name = name;
        this.desc = desc;
        this.image = image;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getPath() {
        return path;
    }
}
