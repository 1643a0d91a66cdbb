/*
 * WebView subclass that adds only constructors; the one with AttributeSet is the one layout
 * inflation calls.
 */
package com.brivofen.ncifaren.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 布局中使用的WebView
 */
public class WebViewEx extends WebView {

	public WebViewEx(Context context) {
		super(context);
	}

	public WebViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
