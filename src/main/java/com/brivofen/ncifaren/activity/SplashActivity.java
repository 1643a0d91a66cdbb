/*
 * Routes startup by comparing the version code stored under isFirstIn with the installed one. A
 * stored value below it opens the guide, and so does the default 0 when nothing is stored;
 * otherwise login opens.
 */
package com.brivofen.ncifaren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.utils.AppVersion;
import com.brivofen.ncifaren.utils.CacheUtil;

/**
 * 启动页：新版本首次进入打开引导页，否则打开登录页
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean firstIn = CacheUtil.getInt(this, SystemConfig.SP_FIRST_PREF, "isFirstIn", 0) < AppVersion
				.getApkVersionCode(this);
		startActivity(new Intent(this, firstIn ? GuiderActivity.class : LoginActivity.class));
		// Finishing takes the splash off the back stack, so Back from the next screen does not
		// return here.
		finish();
	}
}
