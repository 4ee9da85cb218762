package com.ralsarex.bss.crm.cTquickso;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
