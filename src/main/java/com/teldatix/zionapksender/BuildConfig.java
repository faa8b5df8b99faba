package com.teldatix.zionapksender;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    // Where UpdateApp looks for the latest APK, unless the default preferences' update_url is set.
    public final static String UPDATE_URL = "http://localhost:8080/ZionAPKSender.apk";
}
