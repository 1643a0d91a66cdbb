package com.brivofen.ncifaren;

import android.app.Activity;
import android.content.Intent;

import com.brivofen.ncifaren.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the host's part of starting the app (see README). Robolectric stands in for the
 * device: this launches SplashActivity, follows the activity it starts and prints that screen.
 * Surefire's default includes skip this class; run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// The cache keeps preferences from an earlier app; without the reset, the first-entry
		// check reads stale values.
		TestSupport.resetPreferences();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// This is the screen Splash chose, guide or login, by the version check.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class);
		// visible attaches the window, so isShown holds for the collected texts.
		Activity activity = Robolectric.buildActivity(screen, next).setup().visible().get();
		List<String> texts = new ArrayList<String>();
		TestSupport.visibleTexts(activity.getWindow().getDecorView(), texts);
		System.out.println("Started: " + screen.getName());
		System.out.println("Texts: " + texts);
	}
}
