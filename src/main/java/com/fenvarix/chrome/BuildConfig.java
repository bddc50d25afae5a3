package com.fenvarix.chrome;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
