package com.beltanex.hhsoft_android_freamwork;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
