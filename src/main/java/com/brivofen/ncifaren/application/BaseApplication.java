/*
 * Keeps the running Application in a static field set by onCreate, so code without a Context can
 * reach it.
 */
package com.brivofen.ncifaren.application;

import android.app.Application;

public class BaseApplication  extends Application {
	private static Application instance;
	@Override
	public void onCreate() {
		instance = this;
		super.onCreate();
	}
	public static Application getInstance() {
		return instance == null ? new BaseApplication() : instance;
	}
}
