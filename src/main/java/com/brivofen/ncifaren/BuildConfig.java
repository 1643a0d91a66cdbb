package com.brivofen.ncifaren;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
