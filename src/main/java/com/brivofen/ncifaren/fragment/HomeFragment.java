/*
 * Shows the home screen as a local HTML page inside a WebView. initView finds the WebView and
 * calls processLogic, which reads the session id, user name and web URL from the SP_USER cache and
 * configures JavaScript, DOM storage, app cache and file access. It then registers a
 * JavascriptInterface under the name AS and loads home.html with ssid and empid query parameters.
 * myWebWebViewClient decides where later links go, and the static onKeyBack lets other code step
 * the WebView back.
 */
package com.brivofen.ncifaren.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.customview.WebViewClientEx;
import com.brivofen.ncifaren.customview.WebViewEx;
import com.brivofen.ncifaren.fragment.base.BaseFragment;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.JavascriptInterface;
import com.brivofen.ncifaren.utils.L;

public class HomeFragment extends BaseFragment {
	/**
	 * Static so onKeyBack can reach it without a fragment instance. It holds the view from the
	 * latest initView, and onKeyBack throws NullPointerException if called before any initView.
	 */
	private static WebViewEx webView;
	private String ssid;
	private String empid;
	private String weburl;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_activity_faren_home_layout,
				container, false);
	}

	@Override
	protected void initView(View view) {
		webView = (WebViewEx) view.findViewById(R.id.webview);
		processLogic();
	}

	@Override
	protected void setListener() {
	}

	/**
	 * Missing keys fall back to empty strings, so the page URL then carries ssid= and empid= with
	 * no value.
	 */
	private void getIntentData() {
		ssid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER, "sessionId", "");
		empid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER, "userName", "");
		weburl = CacheUtil.getString(getActivity(), SystemConfig.SP_USER, "weburl", "");
	}

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	public void processLogic() {
		getIntentData();
		// setAllowFileAccessFromFileURLs exists only from API 16 (Jelly Bean).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webView.getSettings().setAllowFileAccessFromFileURLs(true);
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new myWebWebViewClient(getActivity()));
		webView.setWebChromeClient(new WebChromeClient());
		webView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8,388,608 bytes, that is 8 MB.
		webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
		webView.getSettings().setAppCachePath(appCachePath);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		// Page scripts reach this object through the global name AS. It is registered before
		// loadUrl so that home.html sees it on its first load.
		webView.addJavascriptInterface(new JavascriptInterface(getActivity()),
				"AS");
		webView.loadUrl("file:///android_asset/www/home.html?ssid=" + ssid
				+ "&empid=" + empid + "&phoneFlag=2");
	}

	static class myWebWebViewClient extends WebViewClientEx {
		public myWebWebViewClient(Context context) {
			super(context);
		}

		@Override
		public boolean shouldOverrideUrlLoadingEx(WebView view, String url) {
			L.d("URL", "url===" + url);
			if (url == null) {
				return true;
			}
			Uri uri = Uri.parse(url);
			if (isAppAsset(uri)) {
				view.loadUrl(url);
			} else if (uri.getScheme() != null
					&& !"file".equalsIgnoreCase(uri.getScheme())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// When no installed activity handles the scheme, the link is logged and ignored
				// instead of crashing the app.
				try {
					view.getContext().startActivity(intent);
				} catch (ActivityNotFoundException e) {
					L.d("URL", "no activity for url===" + url);
				}
			}
			return true;
		}

		private boolean isAppAsset(Uri uri) {
			// Any path containing "..", such as /android_asset/../x, is rejected, so links cannot
			// climb out of the asset folder.
			String path = uri.getPath();
			return "file".equalsIgnoreCase(uri.getScheme())
					&& path != null && path.startsWith("/android_asset/")
					&& !path.contains("..");
		}
	}

	public static void onKeyBack() {
		webView.goBack();
	}
}
