package com.garlerel.employee;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
