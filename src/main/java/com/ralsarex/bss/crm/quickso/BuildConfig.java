package com.ralsarex.bss.crm.quickso;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
