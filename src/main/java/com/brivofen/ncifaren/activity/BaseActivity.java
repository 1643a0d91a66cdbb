/*
 * Fixes the setup order for subclass screens: onCreate calls the four hooks in turn, so the layout
 * exists before views are looked up, and listeners are set before the logic runs.
 */
package com.brivofen.ncifaren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Activity基类：依次加载布局、查找控件、设置监听、处理逻辑
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadViewLayout();
		// Calls the abstract no-argument hook, an overload separate from
		// Activity.findViewById(int).
		findViewById();
		setListener();
		processLogic();
	}

	protected abstract void loadViewLayout();

	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void processLogic();
}
