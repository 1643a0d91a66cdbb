/*
 * Checks the guide screen. It has three pages and three indicator dots, the focus dot moves by one
 * dot spacing per page, and the enter button appears only on the last page. That button stores the
 * APK version code as the first-run marker and opens login.
 */
package com.brivofen.ncifaren.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.TestSupport;
import com.brivofen.ncifaren.utils.AppVersion;
import com.brivofen.ncifaren.utils.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuiderActivityTest {

	@Test
	public void swipingToLastPageShowsEnterWhichStoresVersionAndOpensLogin() throws Exception {
		TestSupport.resetPreferences();
		GuiderActivity guide = Robolectric.buildActivity(GuiderActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		View enter = guide.findViewById(R.id.btn_enter_main);
		LinearLayout points = (LinearLayout) guide.findViewById(R.id.guide_container_point);
		View focus = guide.findViewById(R.id.guide_focus_point);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, points.getChildCount());
		assertEquals(View.GONE, enter.getVisibility());

		// Passing false skips the scroll animation, so the page change and the dot move happen at
		// once.
		pager.setCurrentItem(1, false);
		// Distance between two neighbouring dots. On page 1 the focus dot's left margin must be 1
		// × space.
		int space = points.getChildAt(1).getLeft() - points.getChildAt(0).getLeft();
		assertTrue(space > 0);
		assertEquals(space, ((RelativeLayout.LayoutParams) focus.getLayoutParams()).leftMargin);
		assertEquals(View.GONE, enter.getVisibility());

		pager.setCurrentItem(2, false);
		assertEquals(View.VISIBLE, enter.getVisibility());
		enter.performClick();
		// SplashActivity reads this first_pref value to choose between the guide and login.
		assertEquals(AppVersion.getApkVersionCode(guide),
				CacheUtil.getInt(guide, "first_pref", "isFirstIn", 0));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
