/*
 * Checks the launch routing. With no stored first-run marker the splash screen opens the guide,
 * and once the current APK version code is stored it opens login instead. Each time it finishes
 * itself.
 */
package com.brivofen.ncifaren.activity;

import android.app.Activity;

import com.brivofen.ncifaren.TestSupport;
import com.brivofen.ncifaren.utils.AppVersion;
import com.brivofen.ncifaren.utils.CacheUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
	}

	/**
	 * Creates a fresh splash screen, requires that it has finished, and returns the class it
	 * started.
	 */
	private String startedBySplash() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstRunOpensGuideThenLoginOnceVersionStored() {
		assertEquals(GuiderActivity.class.getName(), startedBySplash());
		// Left without setup, so it only serves as a Context for writing the preference.
		Activity any = Robolectric.buildActivity(SplashActivity.class).get();
		CacheUtil.setInt(any, "first_pref", "isFirstIn", AppVersion.getApkVersionCode(any));
		assertEquals(LoginActivity.class.getName(), startedBySplash());
	}
}
