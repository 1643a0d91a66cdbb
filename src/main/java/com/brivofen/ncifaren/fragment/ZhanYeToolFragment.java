/*
 * Hosts a WebView that loads a bundled business page from the app assets, passing the cached
 * session id and user name as query parameters. BaseFragment.onCreateView calls inflateView and
 * then initView, which stores the layout's WebView in a static field and runs processLogic to read
 * the cached values, configure the view and load the page. Because the view and the two ids are
 * static, onKeyZyBack and goZhanYeToolHome can act on the page from anywhere without a fragment
 * reference. They act on whatever the most recently created view stored.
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

/**
 * 业务工具
 */
@SuppressLint("SetJavaScriptEnabled")
public class ZhanYeToolFragment extends BaseFragment{

	/**
	 * Static so the static helpers can reach it; each new view replaces it, and before the first
	 * initView it is null, so those helpers would throw NullPointerException.
	 */
	private static WebViewEx webView;
	
	/**
	 * Empty string when no session id is cached; put into the page URL exactly as stored.
	 */
	private static String ssid;
	
	private static String empid;
	
	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_activity_faren_home_layout, container, false);
	}

	@Override
	protected void initView(View view) {
		// Must be assigned before processLogic runs, because processLogic dereferences webView at
		// once.
		webView = (WebViewEx) view.findViewById(R.id.webview);
		processLogic();
	}

	@Override
	protected void setListener() {
		
	}

	private String weburl;
	
	/**
	 * All three reads use the SP_USER store with "" as the default when a key is absent.
	 */
	private void getIntentData() {
		ssid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER, "sessionId", "");
		empid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER, "userName", "");
		weburl = CacheUtil.getString(getActivity(), SystemConfig.SP_USER, "weburl", "");
	}
	
	@SuppressLint("NewApi") @Override
	public void processLogic() {
		getIntentData();
		// setAllowFileAccessFromFileURLs only exists from API 16, hence the version guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		webView.getSettings().setJavaScriptEnabled(true);// 支持js
		webView.setWebViewClient(new myWebWebViewClient(getActivity()));// 如果不设置WebViewClient，请求会跳转系统浏览器
		webView.setWebChromeClient(new WebChromeClient());
		// 启用DOM存储和应用缓存
		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, i.e. 8 MiB of application cache.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getApplicationContext()
				.getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Page script reaches the JavascriptInterface methods through the global object AS.
		webView.addJavascriptInterface(new JavascriptInterface(getActivity()), "AS");
		// The first load adds phoneFlag=2; goZhanYeToolHome reloads without it.
		webView.loadUrl("file:///android_asset/www/business.html?ssid=" + ssid + "&empid="+ empid+"&phoneFlag=2");
	}
	
	public static void onKeyZyBack() {
		webView.goBack();
	}
	
	public static void goZhanYeToolHome() {
		webView.loadUrl("file:///android_asset/www/business.html?ssid=" + ssid + "&empid="+ empid);
	}

	/**
	 * Inherits HomeFragment's link handling unchanged: the override only delegates to super.
	 */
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

}
