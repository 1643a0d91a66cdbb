/*
 * Bridge object whose annotated methods page script calls; ZhanYeToolFragment registers it as AS.
 * WebView invokes these methods on its own background thread, not the main thread. The methods
 * show dialogs that lead back to LoginActivity and return the cached session id and user name.
 * They also forward menu, home and download requests to FRMainActivity as local broadcasts, and
 * check an attachment's file before offering to download or open it.
 */
package com.brivofen.ncifaren.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.activity.FRMainActivity;
import com.brivofen.ncifaren.activity.LoginActivity;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.customview.CustomDialog;
import com.brivofen.ncifaren.customview.ExitDialog;
import com.brivofen.ncifaren.download.AppChooser;
import com.brivofen.ncifaren.fragment.HomeFragment;

import java.io.File;
import java.io.IOException;

public class JavascriptInterface {

	/**
	 * Must be an Activity, because the exit and logout flows call finish on it.
	 */
	private Activity context;

	/**
	 * 
	 * JavascriptInterface:这里面的方法供html页面调用<br/>
	 */
	public JavascriptInterface(Activity context) {
		this.context = context;
	}

	/**
	 * 退出登录
	 */
	@android.webkit.JavascriptInterface
	public void exit() {
		// The cancel button only dismisses; the confirm button opens LoginActivity and finishes
		// the host activity.
		final ExitDialog ad = new ExitDialog(context, R.style.Dialog);
		ad.setMessage(context.getResources().getString(
				R.string.FR_exit_crm_application));
		ad.setNegativeButton(
				context.getResources().getString(R.string.Finadiagnosis_Cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();

					}

				});
		ad.setPositiveButton(
				context.getResources().getString(R.string.alert_dialog_ok),
				new View.OnClickListener() {

					public void onClick(View v) {
						ad.dismiss();
						Intent intent = new Intent();
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
						context.finish();
					}

				});
	}

	/**
	 * 退出登录
	 */
	@android.webkit.JavascriptInterface
	public void logout() {
		// One-button notice: confirming opens LoginActivity and finishes the host activity.
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle("提示").setMessage("用户信息失效，请重新登录")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, LoginActivity.class);// 停掉FR程序后，点击跳转到主界面
						context.startActivity(intent);
						context.finish();
					}
				}).create().show();
	}

	/**
	 * 保存SESSIONID,USERID；使保持登录状态
	 */
	@android.webkit.JavascriptInterface
	public String[] saveData() {
		// Only reads the cache: returns [session id, user name], with empty strings when a value
		// is absent.
		String sessionid = CacheUtil.getString(context,
				SystemConfig.SP_USER, "sessionId", "");
		String empid = CacheUtil.getString(context, SystemConfig.SP_USER,
				"userName", "");
		String[] data = { sessionid, empid };
		return data;
	}

	/**
	 * 提供给HTML页面发送一个flag标识，用于判断是否展开左侧菜单<br/>
	 * 
	 */
	@android.webkit.JavascriptInterface
	public void JSSendFlagToNative(String flag) {
		// Only receivers registered with LocalBroadcastManager in this process for
		// FRMainActivity.INTENT_ACTION get the flag.
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.setAction(FRMainActivity.INTENT_ACTION);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 提供给HTML页面发送一个跳转到HOME首页的消息<br/>
	 * 
	 */
	@android.webkit.JavascriptInterface
	public void JSJumpToHome() {
		Intent intent = new Intent();
		intent.setAction(FRMainActivity.INTENT_ACTION_HOMEFRAGMENT);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	/**
	 * 返回上一页。<br/>
	 * 
	 */
	@android.webkit.JavascriptInterface
	public void onKeyGoBack() {
		// Goes back in HomeFragment's page through its static method, not in this bridge's own
		// WebView.
		HomeFragment.onKeyBack();
	}

	/**
	 * 统一下载附件文件方法
	 * 
	 */
	@android.webkit.JavascriptInterface
	public void downLoadFile(final String url, final String name) {
		// url is a path relative to DOWNLOAD_FILE_URI. Concatenating a null url yields the text
		// "null", so building f cannot throw, and the next check still rejects null.
		final File f = new File(SystemConfig.DOWNLOAD_FILE_URI + url);
		// Rejects paths that resolve outside the download directory. For example, if the base
		// resolves to /a/dl, the url "../x" resolves to /a/x, which lacks the prefix "/a/dl/", so
		// the method returns.
		if (url == null || !isInDownloadDir(f)) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// 如果SDCard在决定文件名即url，先看url文件存在与否
			if (SDCardUtils.fileIsExists(f)) {
				// For a file that already exists, "重下" broadcasts a fresh download and "打开" opens
				// the local file.
				final ExitDialog ad = new ExitDialog(context, R.style.Dialog);
				ad.setMessage("文件已经下载好了！");
				ad.setNegativeButton("重下", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ad.dismiss();
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("name", name);
						intent.setAction(FRMainActivity.INTENT_ACTION_DOWNLOAD);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}

				});
				ad.setPositiveButton("打开", new View.OnClickListener() {

					public void onClick(View v) {
						AppChooser.openFile(f, context);
						ad.dismiss();
					}

				});
			} else {
				// For "docs/a.pdf", i = 4, so the base plus "docs" is created before the download
				// starts.
				int i = url.lastIndexOf("/");
				// url不含目录时无需创建目录
				if (i >= 0) {
					new File(SystemConfig.DOWNLOAD_FILE_URI
							+ url.substring(0, i)).mkdirs();
				}
				final ExitDialog ad = new ExitDialog(context, R.style.Dialog);
				ad.setMessage("是否立即下载？");
				// Here the negative button is the one that starts the download, and the positive
				// button cancels.
				ad.setNegativeButton("下载", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();
						Intent intent = new Intent();
						intent.putExtra("url", url);
						intent.putExtra("name", name);
						intent.setAction(FRMainActivity.INTENT_ACTION_DOWNLOAD);
						LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
					}

				});
				ad.setPositiveButton("取消", new View.OnClickListener() {

					public void onClick(View v) {
						ad.dismiss();
					}

				});
			}
		} else {
			Toast.makeText(context, "SDCard不存在或者写保护", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. The trailing
	 * separator keeps a sibling such as /a/dl2/x from matching the base /a/dl. Any IOException
	 * while resolving counts as outside.
	 */
	private static boolean isInDownloadDir(File file) {
		try {
			String base = new File(SystemConfig.DOWNLOAD_FILE_URI).getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

}
