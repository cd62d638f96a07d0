package com.ralverel.dialer;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
