/*
 * Shows a bundled HTML page in a WebViewEx, passing the cached session id and user name in the
 * query string. initView calls processLogic, which rereads the cache, enables JavaScript, DOM
 * storage, the app cache and file access, exposes a JavascriptInterface to the page under the name
 * "AS", and reuses the home fragment's link handling. The view and ids are static so that the
 * static back and home methods can reach the page of whichever fragment last built its view.
 */
package com.brivofen.ncifaren.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.customview.WebViewEx;
import com.brivofen.ncifaren.fragment.base.BaseFragment;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.JavascriptInterface;

@SuppressLint("SetJavaScriptEnabled")
public class ServiceToolFragment extends BaseFragment {
	private static WebViewEx webView;
	private static String ssid;
	private static String empid;
	private String weburl;

	/* 从本地缓存读取相关数据 */
	private void getIntentData() {
		ssid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER,
				"sessionId", "");
		empid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER,
				"userName", "");
		weburl = CacheUtil.getString(getActivity(), SystemConfig.SP_USER,
				"weburl", "");
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_activity_faren_home_layout,
				container, false);
	}

	@Override
	protected void initView(View view) {
		webView = (WebViewEx) view.findViewById(R.id.webview);
		// Configuration runs as soon as the view is found, so the page loads while the layout is
		// being built rather than in a later callback.
		processLogic();
	}

	@Override
	protected void setListener() {
	}

	@Override
	@SuppressLint("NewApi")
	protected void processLogic() {
		getIntentData();
		// setAllowFileAccessFromFileURLs exists only from API 16 (Jelly Bean), so older devices
		// skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		// 获取控件设置
		webView.getSettings().setJavaScriptEnabled(true);// 使用JavaScript
		// 调用 WebViewClient改在访问,如果不重写 就打开系统的浏览器来访问
		webView.setWebViewClient(new myWebWebViewClient(getActivity()));
		// 为网页标题的改变事件
		webView.setWebChromeClient(new WebChromeClient());
		// 启用DOM存储
		webView.getSettings().setDomStorageEnabled(true);
		// 8 × 1024 × 1024 = 8,388,608 bytes allowed for the application cache.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getApplicationContext()
				.getCacheDir().getAbsolutePath();
		// 设置应用缓存目录
		webView.getSettings().setAppCachePath(appCachePath);
		// 允许访问文件
		webView.getSettings().setAllowFileAccess(true);
		// 启用应用缓存
		webView.getSettings().setAppCacheEnabled(true);

		// 设置html中的js可用
		webView.addJavascriptInterface(new JavascriptInterface(getActivity()),"AS");
		webView.loadUrl("file:///android_asset/www/fuwu.html?ssid=" + ssid + "&empid=" + empid+"&phoneFlag=2");
		
	}

	private class myWebWebViewClient extends HomeFragment.myWebWebViewClient {

		public myWebWebViewClient(Context context) {
			super(context);
		}

		@Override
		public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
			// 与首页相同：只在本视图打开应用内页面，其他地址交给系统
			return super.shouldOverrideUrlLoadingEx(view, url);
		}
	}

	// 监视返回键
	public static void onKeyStBack() {
		// Acts on whichever view initView assigned last, so initView must have run before this is
		// called.
		webView.goBack();
	}

	// 返回首页
	public static void goServiceToolHome() {
		// Unlike the first load in processLogic, this URL carries no phoneFlag parameter.
		webView.loadUrl("file:///android_asset/www/fuwu.html?ssid=" + ssid + "&empid=" + empid);
	}
}
