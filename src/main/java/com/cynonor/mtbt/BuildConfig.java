package com.cynonor.mtbt;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
