/*
 * Hosts the signed-in main screen: four fragments in a swipeable pager, with a four-button bottom
 * bar kept in step by selectPage, which both the pager and the radio group call back into. Local
 * broadcasts let the fragments hide the bar and lock swiping, jump back to the home tab, or start
 * a file download. A download runs on a worker thread that posts progress messages to the handler,
 * which updates the progress dialog and opens the file when it finishes. The dir and
 * downloadDialog fields are shared by the receiver and the handler, so a new download request
 * replaces both. The activity also binds to NoticeService while it is alive.
 */
package com.brivofen.ncifaren.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.adapter.TabPageAdapter;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.customview.ExitDialog;
import com.brivofen.ncifaren.download.AppChooser;
import com.brivofen.ncifaren.download.DownloadProgressListener;
import com.brivofen.ncifaren.download.Downloader;
import com.brivofen.ncifaren.download.FileStreamDownload;
import com.brivofen.ncifaren.fragment.HomeFragment;
import com.brivofen.ncifaren.fragment.QianDaoFragment;
import com.brivofen.ncifaren.fragment.ServiceToolFragment;
import com.brivofen.ncifaren.fragment.ZhanYeToolFragment;
import com.brivofen.ncifaren.notice.NoticeService;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.JavascriptInterface;
import com.brivofen.ncifaren.utils.L;
import com.brivofen.ncifaren.utils.MyViewPager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面主页面类
 * 
 */
public class FRMainActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener, ServiceConnection {
	private MyViewPager mViewPager;
	public RadioGroup mRadioGroup;
	private List<Fragment> fragments;
	private HomeFragment homeFragment;// 主界面
	private ZhanYeToolFragment zhanYeFragment; // 展业工具
	private ServiceToolFragment serviceToolFragment; // 服务工具
	private QianDaoFragment siteAttendanceFragment; // 签到
	public JavascriptInterface jsinterface;
	private LinearLayout ll_view_radiogroup;
	private ProgressDialog downloadDialog;
	private int index;
	/**
	 * Last "flag" extra from an INTENT_ACTION broadcast; "0" means the bottom bar is hidden and
	 * the back key is passed to the current fragment. It stays null until the first broadcast
	 * arrives.
	 */
	private String flag;
	/**
	 * Local path of the file being downloaded; the handler opens it once progress reaches the full
	 * length.
	 */
	private String dir;
	private String fileName;

	/**
	 * Indexed by tab position, so both icon arrays need one entry per radio button (four), or
	 * selectPage goes out of bounds.
	 */
	private int[] unselectedIconIds = new int[] { R.drawable.fr_home_on,
			R.drawable.fr_zygj_on, R.drawable.fr_fwgj_on, R.drawable.fr_qd_on };
	// 选中tab图片id
	private int[] selectedIconIds = new int[] { R.drawable.fr_home_down,
			R.drawable.fr_zygj_down, R.drawable.fr_fwgj_down,
			R.drawable.fr_qd_down };
	public final static String INTENT_ACTION = "com.brivofen.ncifaren.activity.FRMainActivity";
	public final static String INTENT_ACTION_HOMEFRAGMENT = "com.brivofen.ncifaren.activity.HomeFragment";// 底部传值的CASE标识
	public static final String INTENT_ACTION_DOWNLOAD = "com.brivofen.ncifaren.activity.FRMainActivity.download";// 文件下载；
	private NoticeService service = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fr_activity_main);
		init();
		initView();// 初始化控件
		// Called after initView because selectPage needs the radio group and the pager to exist.
		selectPage(0);// 初始化选中状态
		// 注册广播监听；
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(INTENT_ACTION);
		myIntentFilter.addAction(INTENT_ACTION_HOMEFRAGMENT);
		myIntentFilter.addAction(INTENT_ACTION_DOWNLOAD);
		LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, myIntentFilter);
		bindService(new Intent(this, NoticeService.class), this, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 初始化四个Fragment
	 */
	protected void init() {
		homeFragment = new HomeFragment();
		zhanYeFragment = new ZhanYeToolFragment();
		serviceToolFragment = new ServiceToolFragment();
		// List order fixes the tab positions 0 to 3 that selectPage, onCheckedChanged and
		// onKeyDown use.
		siteAttendanceFragment = new QianDaoFragment();
		fragments = new ArrayList<Fragment>();
		fragments.add(homeFragment);
		fragments.add(zhanYeFragment);
		fragments.add(serviceToolFragment);
		fragments.add(siteAttendanceFragment);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mViewPager = (MyViewPager) findViewById(R.id.viewPager);
		mViewPager.setOffscreenPageLimit(1);// 限制滑动界面的个数
		ll_view_radiogroup = (LinearLayout) findViewById(R.id.ll_view_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(this);// 选中事件监听
		TabPageAdapter tabPageAdapter = new TabPageAdapter(
				getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(tabPageAdapter);
		mViewPager.setOnPageChangeListener(this);
	}

	/**
	 * Resets every tab to its gray unselected icon, then highlights the chosen one. Calling
	 * setChecked on a button that was not checked fires onCheckedChanged, which calls this method
	 * again with the same position. That nested call ends there because the button is then already
	 * checked and the pager is already on that page.
	 */
	private void selectPage(int position) {
		for (int i = 0; i < mRadioGroup.getChildCount(); i++) {
			Drawable d = getResources().getDrawable(unselectedIconIds[i]);
			// Compound drawables are drawn only with explicit bounds, so each icon is sized to its
			// own minimum width and height.
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(i);
			radioButton.setCompoundDrawables(null, d, null, null);
			radioButton.setTextColor(getResources().getColor(R.color.dark_gray));
		}
		mViewPager.setCurrentItem(position);
		index = position;

		Drawable d = getResources().getDrawable(selectedIconIds[position]);
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		RadioButton radioButton = (RadioButton) mRadioGroup.getChildAt(position);
		radioButton.setCompoundDrawables(null, d, null, null);
		radioButton.setTextColor(getResources().getColor(R.color.yellow));
		radioButton.setChecked(true);
	}


	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the bottom bar in step when the user swipes between pages.
		selectPage(position);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.fr_btn_home:
			selectPage(0);
			break;
		case R.id.fr_btn_zygj:
			selectPage(1);
			break;
		case R.id.fr_btn_fwgj:
			selectPage(2);
			break;
		case R.id.fr_btn_qd:
			selectPage(3);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// With flag "0" the first three tabs handle back themselves through their static back
			// methods. Tab 3, or any tab when the bar is shown, gets the exit prompt instead.
			if (index == 0 && "0".equals(flag)) {
				HomeFragment.onKeyBack();
			} else if (index == 1 && "0".equals(flag)) {
				ZhanYeToolFragment.onKeyZyBack();
			} else if (index == 2 && "0".equals(flag)) {
				ServiceToolFragment.onKeyStBack();
			} else {
				dialog();
			}
		} else {
			// Other keys, and repeats of the back key, keep the default handling.
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	public void dialog() {
		final ExitDialog ad = new ExitDialog(FRMainActivity.this,
				R.style.Dialog);
		ad.setMessage(getResources().getString(
				R.string.FR_exit_crm_application));
		ad.setNegativeButton(
				getResources().getString(R.string.Finadiagnosis_Cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ad.dismiss();
					}
				});

		ad.setPositiveButton(
				getResources().getString(R.string.alert_dialog_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming exit goes to the login screen with "visible" set to false and
						// closes this activity.
						ad.dismiss();
						Intent intent = new Intent();
						intent.putExtra("visible", false);
						intent.setClass(FRMainActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Any touch while a view has focus hides the soft keyboard; the event is still dispatched
		// as usual.
		View v = getCurrentFocus();
		if (v != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.dispatchTouchEvent(event);
	}

	/**
	 * 下载附件
	 */
	private void download(final String path, final File dir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Downloader loader = new Downloader(FRMainActivity.this,
							path, dir, 5);
					final int length = loader.getFileSize();// 获取文件大小
					downloadDialog.setMax(length / 1024);
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							Message msg = new Message();
							msg.what = 1;
							msg.getData().putInt("size", size);
							msg.getData().putInt("length", length);
							handler.sendMessage(msg);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "下载失败");
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void streamDownload(final String dir, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The arguments are the local path first and the request URL second, the
					// reverse of download().
					FileStreamDownload fsd = new FileStreamDownload(dir, path);
					final int length = fsd.getFileSize();// 获取文件大小
					// A size of zero or less is reported as a deleted file rather than a failure.
					if (length > 0) {
						downloadDialog.setMax(length / 1024);
						fsd.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putInt("size", size);
								msg.getData().putInt("length", length);
								handler.sendMessage(msg);
							}
						});
					} else {
						Message msg = new Message();
						msg.what = -1;
						msg.getData().putString("error", "文件已被删除");
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = -1;
					msg.getData().putString("error", "下载失败");
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread, so worker threads send their progress and errors here as messages.
	 * what 1 means progress and what -1 means an error text under "error". For example, a
	 * 2500-byte file gives a maximum of 2 kb, and completion is seen only when size equals exactly
	 * 2500.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int size = msg.getData().getInt("size");
				downloadDialog.setProgress(size / 1024);
				// 按字节判断下载完成，最后不足1KB的部分也要写完
				if (size == msg.getData().getInt("length") && downloadDialog.isShowing()) {
					Toast.makeText(FRMainActivity.this, "下载完成", Toast.LENGTH_SHORT).show();
					downloadDialog.dismiss();
					AppChooser.openFile(new File(dir), FRMainActivity.this);
				}
				break;
			case -1:
				Toast.makeText(FRMainActivity.this, msg.getData().getString("error"), Toast.LENGTH_LONG).show();
				downloadDialog.dismiss();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 广播监听；
	 */
	public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String intentAction = intent.getAction();
			// 根据flag切换底部导航栏的显示和页面滑动
			if (INTENT_ACTION.equals(intentAction)) {
				// Any value other than "0", including a missing extra, shows the bar and turns
				// swiping back on.
				flag = intent.getStringExtra("flag");
				if ("0".equals(flag)) {
					ll_view_radiogroup.setVisibility(View.GONE);
					mViewPager.setPagingEnabled(false);
				} else {
					ll_view_radiogroup.setVisibility(View.VISIBLE);
					mViewPager.setPagingEnabled(true);
				}

			}
			// 返回首页
			if (INTENT_ACTION_HOMEFRAGMENT.equals(intentAction)) {
				// Tabs 1 and 2 are first reset to their own start pages before switching to the
				// home tab.
				if (index == 1) {
					ZhanYeToolFragment.goZhanYeToolHome();
				} else if (index == 2) {
					ServiceToolFragment.goServiceToolHome();
				}
				selectPage(0);
			}
			// 用于文件下载
			if (INTENT_ACTION_DOWNLOAD.equals(intentAction)) {
				String url = intent.getStringExtra("url");
				fileName = intent.getStringExtra("name");
				// The URL is later appended to the local download folder, so any "/" or "\"
				// separated segment equal to ".." rejects the request before a dialog or thread is
				// created.
				if (url != null && hasParentSegment(url)) {
					Toast.makeText(FRMainActivity.this, "下载失败",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					downloadDialog = new ProgressDialog(FRMainActivity.this);
					downloadDialog.setTitle("下载中请等待");
					downloadDialog
							.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					downloadDialog.setCanceledOnTouchOutside(false);
					downloadDialog
							.setProgressNumberFormat("%1d kb/%2d kb");
					downloadDialog.setButton(DialogInterface.BUTTON_POSITIVE,
							"取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							});
					downloadDialog.show();
					// The server base comes from the "weburl" entry cached in the user
					// preferences, with "" as the default.
					String ip = CacheUtil.getString(context, SystemConfig.SP_USER, "weburl","");
					// The file path keeps its "/" separators while the rest is percent-encoded.
					// The display name is encoded in full so it fits in one query value.
					String urls = ip + SystemConfig.FR_FILE_DOWNLOAD
							+ "filePath=" + Uri.encode(url, "/") + "&"
							+ "downloadFileName=" + Uri.encode(fileName);
					// Overwrites the shared dir field, which the handler reads when the transfer
					// completes.
					dir = SystemConfig.DOWNLOAD_FILE_URI + url;
					streamDownload(dir, urls);
					L.d("dir", "dir==" + dir);
					L.d("urls", "urls==" + urls);
				} else {
					Toast.makeText(
							FRMainActivity.this,
							"SDCard不存在或者写保护",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver so broadcasts stop reaching views that have been destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
		if (service != null) {
			// The service is told to unbind only if onServiceConnected ran; the binding itself is
			// always released.
			service.unBindService();
		}
		unbindService(this);
	}

	/**
	 * 判断路径中是否含有上级目录("..")
	 */
	private static boolean hasParentSegment(String path) {
		// Splits on both forward and back slashes and trims each part, so " .. " also counts as a
		// parent segment.
		for (String part : path.split("[/\\\\]")) {
			if ("..".equals(part.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * URLEncode编码
	 */
	private static String encodeUrl(String url) {
		// Only the text after the last separator is URL-encoded; the folders before it are kept as
		// they are. For example, "a\b c.pdf" becomes "a/b+c.pdf". A path ending in a separator
		// returns "", and a path with no separator is returned unchanged.
		url = url.replace("\\", "/");

		int last = url.lastIndexOf("/");

		if (last >= 0) {
			String word = "";
			try {
				word = URLEncoder.encode(url.substring(last + 1, url.length()),
						"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if ("".equals(word)) {
				url = "";
			} else {
				url = url.substring(0, last + 1) + word;
			}
		}

		return url;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder iBinder) {
		L.d("tag", "onServiceConnected()");
		// The binder is cast to NoticeService.LocalBinder, so this only works for the in-process
		// service bound in onCreate.
		NoticeService.LocalBinder binder = (NoticeService.LocalBinder) iBinder;
		service = binder.getService();
		service.bindService();

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		L.d("tag", "onServiceDisconnected()");
		
	}
}
