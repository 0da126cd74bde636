package com.meldatro.doctor.andr;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
