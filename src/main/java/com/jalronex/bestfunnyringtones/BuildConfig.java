package com.jalronex.bestfunnyringtones;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
