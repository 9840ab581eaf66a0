package com.elsarix.extension.dorberen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
