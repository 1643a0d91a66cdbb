/*
 * Routes WebView's URL-loading decision to the abstract shouldOverrideUrlLoadingEx. A true result
 * means the app handled the URL and the WebView does not load it; subclasses reach the
 * constructor's Context.
 */
package com.brivofen.ncifaren.customview;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient基类，地址跳转交给shouldOverrideUrlLoadingEx处理
 */
public abstract class WebViewClientEx extends WebViewClient {
	protected Context context;

	public WebViewClientEx(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return shouldOverrideUrlLoadingEx(view, url);
	}

	public abstract boolean shouldOverrideUrlLoadingEx(WebView view, String url);
}
