package com.norbelor.dmoshop;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
