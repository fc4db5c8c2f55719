package com.brivolio.mgd.ltzj2;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
