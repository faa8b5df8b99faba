package com.teldatix.zionapksender;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
