package com.beltanex.ischool.njmu;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
