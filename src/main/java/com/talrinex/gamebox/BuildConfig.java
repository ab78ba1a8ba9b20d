package com.talrinex.gamebox;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
