package com.my.remote;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
