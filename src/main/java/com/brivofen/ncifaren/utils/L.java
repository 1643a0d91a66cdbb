/*
 * Wraps android.util.Log so debug and info messages are written only when BuildConfig.DEBUG is
 * true; the one-argument d uses the tag ncifaren.
 */
package com.brivofen.ncifaren.utils;

import android.util.Log;

import com.brivofen.ncifaren.BuildConfig;

/**
 * 日志工具，仅在调试版本输出
 */
public class L {
	private static final String TAG = "ncifaren";

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.d(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, msg);
	}
}
