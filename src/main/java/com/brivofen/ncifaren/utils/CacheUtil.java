/*
 * Static helpers that read and write typed values in SharedPreferences. Getters return the stored
 * value or the default, and setters commit synchronously. getSP caches the first SharedPreferences
 * it opens, so the sp_name of the very first call decides which file every later call reads and
 * writes, whatever name is passed.
 */
package com.brivofen.ncifaren.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的封装。
 */
public class CacheUtil {
	/**
	 * Shared process-wide once set; later sp_name arguments are ignored.
	 */
	private static SharedPreferences mPreferences;

	/**
	 * 获得SharedPreferences
	 */
	private static SharedPreferences getSP(Context context, String sp_name) {
		if (mPreferences == null) {
			mPreferences = context.getSharedPreferences(sp_name,
					Context.MODE_PRIVATE);
		}
		return mPreferences;
	}

	/**
	 * 通过关键字获得boolean值
	 */
	public static boolean getBoolean(Context context, String sp_name, String key) {
		boolean result = false;

		SharedPreferences sp = getSP(context, sp_name);
		// false when the key is absent. SharedPreferences getters throw ClassCastException if the
		// key holds another type, and this holds for every getter here.
		result = sp.getBoolean(key, false);

		return result;
	}

	/**
	 * 通过关键字获得boolean值
	 * 
	 * @param defValue
	 *            默认返回
	 */
	public static boolean getBoolean(Context context, String sp_name,
			String key, boolean defValue) {
		boolean result = false;
		SharedPreferences sp = getSP(context, sp_name);
		result = sp.getBoolean(key, defValue);
		return result;
	}

	/**
	 * 设置boolean值
	 */
	public static void setBoolean(Context context, String sp_name, String key,
			boolean value) {
		SharedPreferences sp = getSP(context, sp_name);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(key, value);
		// commit writes to disk synchronously and blocks the calling thread until the write
		// finishes, unlike apply.
		edit.commit();

	}

	/**
	 * 获得字符串值
	 */
	public static String getString(Context context, String sp_name, String key) {
		String result = null;

		SharedPreferences sp = getSP(context, sp_name);
		// null when the key is absent, so callers must check before use.
		result = sp.getString(key, null);

		return result;
	}

	/**
	 * 获得字符串值
	 */
	public static String getString(Context context, String sp_name,
			String key, String defValue) {
		String result = null;
		SharedPreferences sp = getSP(context, sp_name);
		result = sp.getString(key, defValue);
		return result;
	}

	/**
	 * 设置字符串值
	 */
	public static void setString(Context context, String sp_name, String key,
			String value) {
		SharedPreferences sp = getSP(context, sp_name);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();

	}

	/**
	 * 获得Long值
	 */
	public static Long getLong(Context context, String sp_name, String key) {
		Long result = 0l;

		SharedPreferences sp = getSP(context, sp_name);
		result = sp.getLong(key, 0l);

		return result;
	}

	/**
	 * 获得Long值
	 */
	public static Long getLong(Context context, String sp_name, String key,
			Long defValue) {
		Long result = 0l;
		SharedPreferences sp = getSP(context, sp_name);
		// getLong takes a primitive, so a null defValue is unboxed and throws
		// NullPointerException.
		result = sp.getLong(key, defValue);
		return result;
	}

	/**
	 * 设置Long 值
	 */
	public static void setLong(Context context, String sp_name, String key,
			Long value) {
		SharedPreferences sp = getSP(context, sp_name);
		SharedPreferences.Editor edit = sp.edit();
		// A null value throws NullPointerException when unboxed.
		edit.putLong(key, value);
		edit.commit();
	}

	/**
	 * 获得int值
	 */
	public static int getInt(Context context, String sp_name, String key) {
		int result = 0;

		SharedPreferences sp = getSP(context, sp_name);
		result = sp.getInt(key, 0);

		return result;
	}

	/**
	 * 获得int值
	 */
	public static int getInt(Context context, String sp_name, String key,
			int defValue) {
		int result = 0;
		SharedPreferences sp = getSP(context, sp_name);
		// defValue is returned only when the key is absent.
		result = sp.getInt(key, defValue);
		return result;
	}

	/**
	 * 设置int 值
	 */
	public static void setInt(Context context, String sp_name, String key,
			int value) {
		SharedPreferences sp = getSP(context, sp_name);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(key, value);
		edit.commit();
	}
}
