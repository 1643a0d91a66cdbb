package com.brivofen.ncifaren;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivofen.ncifaren.utils.CacheUtil;

import java.lang.reflect.Field;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: a fresh preference cache per test, main-looper waits, visible texts. */
public final class TestSupport {
	private TestSupport() {
	}

	/** CacheUtil keeps the first SharedPreferences it opens in a static; each test has a new app. */
	public static void resetPreferences() throws Exception {
		Field field = CacheUtil.class.getDeclaredField("mPreferences");
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, for work posted by background threads. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Collects the texts of the shown TextViews (buttons included) under a view. */
	public static void visibleTexts(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visibleTexts(group.getChildAt(i), out);
			}
		}
	}
}
