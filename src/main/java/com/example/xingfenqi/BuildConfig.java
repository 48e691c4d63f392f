package com.example.xingfenqi;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
