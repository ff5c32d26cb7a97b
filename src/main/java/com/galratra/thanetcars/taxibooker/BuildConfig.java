package com.galratra.thanetcars.taxibooker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
