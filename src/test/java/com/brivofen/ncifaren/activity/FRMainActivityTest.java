/*
 * Exercises the main tab screen under Robolectric against a local CRM server that serves a
 * temporary data folder. The tests cover tab switching, the URL rules of each tab's WebView, the
 * back-key exit dialog, the JavaScript bridge registered as "AS", and file downloads. Every test
 * starts from reset preferences, mounted external storage, a running server and an opened main
 * activity, and tearDown destroys the activity before it stops the server. The helpers share the
 * pager and activity fields. webView moves the pager before it reads the page's fragment view, so
 * looking up any page's WebView also switches the current tab.
 */
package com.brivofen.ncifaren.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.TestSupport;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.JavascriptInterface;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import crmserver.CrmServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FRMainActivityTest {
	/**
	 * Pager index order: position i in TABS, DOWN_ICONS and ON_ICONS all describe page i, and
	 * assertTab depends on the three arrays staying aligned.
	 */
	private static final int[] TABS = { R.id.fr_btn_home, R.id.fr_btn_zygj, R.id.fr_btn_fwgj, R.id.fr_btn_qd };
	/**
	 * Top icon the selected tab must show.
	 */
	private static final int[] DOWN_ICONS = { R.drawable.fr_home_down, R.drawable.fr_zygj_down,
			R.drawable.fr_fwgj_down, R.drawable.fr_qd_down };
	/**
	 * Top icon every unselected tab must show.
	 */
	private static final int[] ON_ICONS = { R.drawable.fr_home_on, R.drawable.fr_zygj_on,
			R.drawable.fr_fwgj_on, R.drawable.fr_qd_on };

	/**
	 * Gives each test a fresh folder, so files written by one test never reach the next.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private CrmServer server;
	private File data;
	private ActivityController<FRMainActivity> controller;
	private FRMainActivity main;
	private ViewPager pager;
	/**
	 * 10 full KiB plus a 1023-byte tail, 11263 bytes in all; the held-back download test passes
	 * the same 1023 to TestSupport.holdBack.
	 */
	private final byte[] report = new byte[10 * 1024 + 1023];

	@Before
	public void setUp() throws Exception {
		// Clears cached values such as the weburl that a test below overrides, so they cannot leak
		// into the next test.
		TestSupport.resetPreferences();
		// Downloads are written under SystemConfig.DOWNLOAD_FILE_URI, so external storage is
		// reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		data = temp.newFolder("data");
		// The fixed seed gives report the same bytes on every run.
		new Random(7).nextBytes(report);
		new File(data, "files/docs").mkdirs();
		// The name holds '&', a space and non-ASCII characters, and the download tests request the
		// file by this exact name.
		Files.write(new File(data, "files/docs/R&D 报表.txt").toPath(), report);
		server = TestSupport.startServer(data);
		controller = TestSupport.openMain();
		main = controller.get();
		pager = (ViewPager) main.findViewById(R.id.viewPager);
	}

	@After
	public void tearDown() throws Exception {
		// The activity is destroyed before the server it talks to goes away.
		controller.destroy();
		TestSupport.stopServer(server);
	}

	/**
	 * Checks that page `chosen` is current and that the tab bar matches it. For chosen = 2, tab 2
	 * shows fr_fwgj_down in yellow, the other three show their _on icon in dark gray, and the
	 * radio group has fr_btn_fwgj checked.
	 */
	private void assertTab(int chosen) {
		assertEquals(chosen, pager.getCurrentItem());
		for (int i = 0; i < TABS.length; i++) {
			RadioButton tab = (RadioButton) main.findViewById(TABS[i]);
			// getCompoundDrawables returns left, top, right, bottom, so index 1 is the icon above
			// the label.
			Drawable top = tab.getCompoundDrawables()[1];
			assertEquals(i == chosen ? DOWN_ICONS[i] : ON_ICONS[i], shadowOf(top).getCreatedFromResId());
			assertEquals(main.getResources().getColor(i == chosen ? R.color.yellow : R.color.dark_gray),
					tab.getCurrentTextColor());
		}
		assertEquals(TABS[chosen], ((RadioGroup) main.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
	}

	/**
	 * Switches the pager to `page` and idles the main looper so the fragment's view exists. It
	 * assumes the fragment manager lists the fragments in pager order.
	 */
	private WebView webView(int page) {
		pager.setCurrentItem(page);
		shadowOf(main.getMainLooper()).idle();
		return (WebView) main.getSupportFragmentManager().getFragments().get(page).getView()
				.findViewById(R.id.webview);
	}

	/**
	 * Always taken from the home page's WebView, so calling it also moves the pager back to page
	 * 0.
	 */
	private JavascriptInterface bridge() {
		return (JavascriptInterface) shadowOf(webView(0)).getJavascriptInterface("AS");
	}

	@Test
	public void tabsByButtonAndSwipeLoadTheirPagesAndBackKey() {
		assertTab(0);
		// Every tab page is loaded with the cached session id, the demo employee and phoneFlag=2.
		String query = "?ssid=" + CacheUtil.getString(main, "user", "sessionId") + "&empid=demo&phoneFlag=2";
		assertEquals("file:///android_asset/www/home.html" + query, shadowOf(webView(0)).getLastLoadedUrl());
		// Tabs are switched once by a button click and once, below, by moving the pager directly.
		// Both paths must keep the icons, colours and checked button in step.
		main.findViewById(R.id.fr_btn_zygj).performClick();
		assertTab(1);
		assertEquals("file:///android_asset/www/business.html" + query, shadowOf(webView(1)).getLastLoadedUrl());
		pager.setCurrentItem(2);
		assertTab(2);
		assertEquals("file:///android_asset/www/fuwu.html" + query, shadowOf(webView(2)).getLastLoadedUrl());
		main.findViewById(R.id.fr_btn_qd).performClick();
		assertTab(3);

		// home keeps asset pages inside, opens other schemes outside and drops other files
		WebView home = webView(0);
		ShadowWebView shadowHome = shadowOf(home);
		// An asset URL that only adds a fragment loads in the same view.
		shadowHome.getWebViewClient().shouldOverrideUrlLoading(home, "file:///android_asset/www/home.html#a");
		assertEquals("file:///android_asset/www/home.html#a", shadowHome.getLastLoadedUrl());
		// A tel: URL is not loaded. It is handed to another activity whose data is the URL.
		shadowHome.getWebViewClient().shouldOverrideUrlLoading(home, "tel:10086");
		assertEquals("tel:10086", shadowOf(main).getNextStartedActivity().getDataString());
		// The ".." leaves the asset directory, so the URL is dropped: the last loaded URL stays
		// the same and no activity is started.
		shadowHome.getWebViewClient().shouldOverrideUrlLoading(home, "file:///android_asset/../data/x");
		assertEquals("file:///android_asset/www/home.html#a", shadowHome.getLastLoadedUrl());
		assertNull(shadowOf(main).getNextStartedActivity());

		// the tool tabs too keep remote pages out of the view that holds the bridge
		for (int page = 1; page <= 2; page++) {
			// Moves the pager to the tool page as well.
			WebView tool = webView(page);
			String shown = shadowOf(tool).getLastLoadedUrl();
			// The remote URL leaves the shown page unchanged and goes to an outside activity
			// instead.
			shadowOf(tool).getWebViewClient().shouldOverrideUrlLoading(tool, "http://example.com/a");
			assertEquals(shown, shadowOf(tool).getLastLoadedUrl());
			assertEquals("http://example.com/a", shadowOf(main).getNextStartedActivity().getDataString());
		}

		// back: the exit dialog; cancel only closes it, OK returns to login
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.btn_cancel).performClick();
		assertFalse(exit.isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second back press opens a fresh dialog, and its OK button starts login and finishes
		// the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void bridgeFlagHidesTabBarBackGoesBackInPageAndJumpToHome() {
		JavascriptInterface bridge = bridge();
		// saveData hands the page the cached session id and the demo employee id.
		assertArrayEquals(new String[] { CacheUtil.getString(main, "user", "sessionId"), "demo" }, bridge.saveData());
		View tabBar = main.findViewById(R.id.ll_view_radiogroup);
		WebView home = webView(0);
		// Three history entries give goBack something to return to.
		shadowOf(home).pushEntryToHistory("file:///android_asset/www/home.html#0");
		shadowOf(home).pushEntryToHistory("file:///android_asset/www/home.html#1");
		shadowOf(home).pushEntryToHistory("file:///android_asset/www/home.html#2");
		// The flag takes effect on the main looper, hence the idle before the checks. "0" hides
		// the tab bar and makes the pager refuse touches.
		bridge.JSSendFlagToNative("0");
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.GONE, tabBar.getVisibility());
		assertFalse("paging stopped", pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		Dialog before = ShadowDialog.getLatestDialog();
		// While the tab bar is hidden, back steps back in the home WebView instead of showing the
		// exit dialog. The unchanged latest dialog shows that no dialog was opened.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(home).getGoBackInvocations());
		assertSame("no exit dialog", before, ShadowDialog.getLatestDialog());
		// The bridge's own back call reaches the same goBack, so the count rises to 2.
		bridge.onKeyGoBack();
		assertEquals(2, shadowOf(home).getGoBackInvocations());
		// "1" brings back the tab bar and swiping.
		bridge.JSSendFlagToNative("1");
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tabBar.getVisibility());
		assertTrue(pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));

		WebView tool = webView(1);
		shadowOf(tool).pushEntryToHistory("file:///android_asset/www/business.html#detail");
		// JSJumpToHome reloads the business tab with only ssid and empid, without the phoneFlag
		// used at first load, and then selects tab 0.
		bridge.JSJumpToHome();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("file:///android_asset/www/business.html?ssid="
				+ CacheUtil.getString(main, "user", "sessionId") + "&empid=demo", shadowOf(tool).getLastLoadedUrl());
		assertTab(0);
	}

	@Test
	public void bridgeExitAndLogoutReturnToLogin() {
		// exit and logout use different dialogs: this one's confirm button is btn_okay, while the
		// logout dialog has a message view and a positiveButton. Each leads to login.
		bridge().exit();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_okay).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		bridge().logout();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("用户信息失效，请重新登录", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The opened activity is a chooser. This helper waits for it, takes it off the queue and
	 * returns the wrapped view intent from EXTRA_INTENT.
	 */
	private Intent awaitOpened() throws Exception {
		TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void downloadAsksFetchesWritesAndOpensThenOffersOpenOrFetchAgain() throws Exception {
		// The local copy mirrors the URL's relative path under DOWNLOAD_FILE_URI.
		File file = new File(SystemConfig.DOWNLOAD_FILE_URI + "docs/R&D 报表.txt");
		bridge().downLoadFile("docs/R&D 报表.txt", "R&D 报表.txt");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否立即下载？", ((TextView) ask.findViewById(R.id.message)).getText().toString());
		ask.findViewById(R.id.btn_cancel).performClick(); // "下载"
		Intent view = awaitOpened();
		// The view intent points at the local copy, and its type follows the .txt extension.
		assertEquals(file.getPath(), view.getData().getPath());
		assertEquals("text/plain", view.getType());
		TestSupport.awaitWritten(file, report);
		// The download started exactly one activity, the chooser already taken by awaitOpened.
		assertNull("one download, one chooser", shadowOf(main).getNextStartedActivity());

		// Now that the file exists, the dialog offers to open it. OK opens it at once without
		// fetching, so no waiting is needed.
		bridge().downLoadFile("docs/R&D 报表.txt", "R&D 报表.txt");
		Dialog present = ShadowDialog.getLatestDialog();
		assertEquals("打开", ((TextView) present.findViewById(R.id.btn_okay)).getText().toString());
		present.findViewById(R.id.btn_okay).performClick();
		assertEquals(file.getPath(), shadowOf(main).getNextStartedActivity()
				.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getData().getPath());
		// Once the local copy is deleted, the same call fetches the file again.
		file.delete();
		bridge().downLoadFile("docs/R&D 报表.txt", "R&D 报表.txt");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals(file.getPath(), awaitOpened().getData().getPath());
	}

	@Test
	public void downloadOpensTheFileOnlyOnceItsLastBytesArrive() throws Exception {
		CountDownLatch release = new CountDownLatch(1);
		// Serves report but holds back its last 1023 bytes until release is counted down.
		HttpServer held = TestSupport.holdBack(report, 1023, release);
		// Points the cached server URL at the holding server, so the download goes there instead
		// of to the CRM server.
		CacheUtil.setString(main, "user", "weburl", "http://127.0.0.1:" + held.getAddress().getPort() + "/");
		try {
			bridge().downLoadFile("docs/报表.txt", "报表.txt");
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick(); // "下载"
			TestSupport.awaitHeldBack(10);
			// Nothing may be opened while the tail of the body is still held back.
			assertNull("not opened before the last bytes", shadowOf(main).peekNextStartedActivity());
			release.countDown();
			awaitOpened();
			assertArrayEquals(report, Files.readAllBytes(new File(SystemConfig.DOWNLOAD_FILE_URI + "docs/报表.txt").toPath()));
		} finally {
			// countDown on a latch already at zero has no effect. This second call releases the
			// holding server even when an assertion above failed first.
			release.countDown();
			held.stop(0);
		}
	}

	@Test
	public void downloadRefusesParentPathsAndReportsMissingFile() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		// A path that climbs out with ".." is refused before any dialog is shown.
		bridge().downLoadFile("../../secret.txt", "secret.txt");
		assertSame("nothing asked", before, ShadowDialog.getLatestDialog());

		// The local broadcast is the same download request, and here the ".." sits behind a
		// leading folder. It ends in the failure toast.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(FRMainActivity.INTENT_ACTION_DOWNLOAD)
				.putExtra("url", "docs/../../secret.txt").putExtra("name", "secret.txt"));
		shadowOf(main.getMainLooper()).idle();
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());

		// a broadcast that any other app could send starts no download
		main.sendBroadcast(new Intent(FRMainActivity.INTENT_ACTION_DOWNLOAD)
				.putExtra("url", "docs/R&D 报表.txt").putExtra("name", "R&D 报表.txt"));
		shadowOf(main.getMainLooper()).idle();
		assertSame("no download dialog", before, ShadowDialog.getLatestDialog());

		// The file is not on the server, so confirming the download ends in the file-deleted
		// toast.
		bridge().downLoadFile("docs/gone.txt", "gone.txt");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		TestSupport.idleUntil(() -> "文件已被删除".equals(ShadowToast.getTextOfLatestToast()));
	}
}
