package com.melnolio.app.gpslogger;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
