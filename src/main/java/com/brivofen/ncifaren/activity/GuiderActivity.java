/*
 * Shows the first-run guide: full-screen images in a pager, a row of dots, and a focus dot that
 * slides between them as the user swipes. The dot spacing is measured after layout and used to
 * place the focus dot on every scroll. The start button appears only on the last page. Tapping it
 * stores the app version code under "isFirstIn" and opens the login screen.
 */
package com.brivofen.ncifaren.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.utils.AppVersion;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.DensityUtils;
import com.brivofen.ncifaren.utils.L;

import java.util.ArrayList;
import java.util.List;

public class GuiderActivity extends BaseActivity {

	private ViewPager mViewPager;
	private List<ImageView> mImageViews;
	private Button mBtnStart;
	private LinearLayout mPointContainer;
	private View mFocusPoint;
	private int mPointSpace;
	private int mScreenWidth;
	private int mScreenHight;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_main:
			// Stores the version code rather than a boolean, so the stored value can be compared
			// against a later version.
			CacheUtil.setInt(this, SystemConfig.SP_FIRST_PREF, "isFirstIn",AppVersion.getApkVersionCode(getApplication()));
			Intent intent = new Intent(GuiderActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_guide);
	}

	@Override
	protected void findViewById() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mBtnStart = (Button) findViewById(R.id.btn_enter_main);
		mPointContainer = (LinearLayout) findViewById(R.id.guide_container_point);
		mFocusPoint = findViewById(R.id.guide_focus_point);
	}

	@Override
	protected void setListener() {
		mBtnStart.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only the last page shows the button, whichever way the user arrived there.
				if (position == mImageViews.size() - 1) {
					mBtnStart.setVisibility(View.VISIBLE);
				} else {
					mBtnStart.setVisibility(View.GONE);
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixes) {
//				位移事件；
				 L.i("tag", "position=="+position);
				 L.i("tag", "positionOffset"+positionOffset);
				 L.i("tag", "positionOffsetPixes=="+positionOffsetPixes);
				// Spacing is scaled by page plus fraction and rounded. For example, a spacing of
				// 30 px at position 1 with offset 0.5 gives (int)(15 + 30 + 0.5) = 45.
				int leftMargin = (int) (mPointSpace * positionOffset
						+ mPointSpace * position + 0.5f);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mFocusPoint
						.getLayoutParams();
				params.leftMargin = leftMargin;
				mFocusPoint.setLayoutParams(params);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		mPointContainer.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Needs at least two dots. The listener stays registered, so the spacing
						// is measured again on every layout pass.
						mPointSpace = mPointContainer.getChildAt(1).getLeft()
								- mPointContainer.getChildAt(0).getLeft();

					}
				});
	}

	@Override
	protected void processLogic() {
		mImageViews = new ArrayList<ImageView>();
		final int[] resIds = { R.drawable.bg_page_01,
				R.drawable.bg_page_02, R.drawable.bg_page_03};
		for (int i = 0; i < resIds.length; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(resIds[i]);
			 iv.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageViews.add(iv);
			View pointView = new View(this);
			pointView
					.setBackgroundResource(R.drawable.guide_point_default);
			// Each dot is 10 dp square, and every dot after the first has a 10 dp left margin, so
			// the measured spacing is about 20 dp in pixels.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					DensityUtils.dip2px(this, 10),
					DensityUtils.dip2px(this, 10));
			if (i != 0) {
				params.leftMargin = DensityUtils.dip2px(this, 10);
			}
			mPointContainer.addView(pointView, params);
		}
		mViewPager.setAdapter(new GuiderAdapter());
		WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
	}

	class GuiderAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mImageViews != null ? mImageViews.size() : 0;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same ImageView instances are reused, so destroyItem must remove a view before it
			// can be added again.
			ImageView iv = mImageViews.get(position);
			container.addView(iv);
			return iv;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
