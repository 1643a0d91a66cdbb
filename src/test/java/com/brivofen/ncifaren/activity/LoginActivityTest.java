/*
 * Drives the login screen against a local CRM server. The tests cover input checks, saving the
 * session, the version check and APK update, and the failures from a missing APK, a stopped
 * server, a non-JSON reply and no network. The server starts only in open(), so a test can write
 * files such as version.txt and the APK into the data folder first. submit fills both fields and
 * presses login, and replies arrive asynchronously, so outcomes are polled with
 * TestSupport.idleUntil.
 */
package com.brivofen.ncifaren.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.TestSupport;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import crmserver.CrmServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private File data;
	private CrmServer server;
	private LoginActivity login;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		data = temp.newFolder("data");
	}

	@After
	public void tearDown() throws Exception {
		// open() may never have run if a test failed early, which leaves server null.
		if (server != null) {
			TestSupport.stopServer(server);
		}
	}

	/**
	 * Starts the server over whatever the test already placed in data, then creates the login
	 * activity.
	 */
	private void open() throws Exception {
		server = TestSupport.startServer(data);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void submit(String name, String password) {
		((EditText) login.findViewById(R.id.custName)).setText(name);
		((EditText) login.findViewById(R.id.custPwd)).setText(password);
		login.findViewById(R.id.Login).performClick();
	}

	/**
	 * Polls until the latest toast carries exactly `text`.
	 */
	private void awaitToast(final String text) throws Exception {
		TestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void knownUserOpensMainScreenAndSavesSessionWrongPasswordShowsServerMessage() throws Exception {
		open();
		// The error text comes from the server's reply.
		submit("demo", "wrong");
		awaitToast("用户名或密码错误");

		submit("demo", "123456");
		TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(FRMainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("demo", CacheUtil.getString(login, "user", "userName"));
		assertEquals("123456", CacheUtil.getString(login, "user", "passWord"));
		// The saved session id must be 32 characters long.
		assertEquals(32, CacheUtil.getString(login, "user", "sessionId").length());
		// After login, the cached server URL is the public address from SystemConfig.
		assertEquals(SystemConfig.FR_PUBLIC_IP, CacheUtil.getString(login, "user", "weburl"));
	}

	@Test
	public void newerVersionDownloadsApkInPartsAndOpensIt() throws Exception {
		byte[] apk = new byte[4 * 1024 - 1]; // five parts of under 1 KB each end in the partial last KB
		new Random(7).nextBytes(apk);
		// A version file holding 2 makes the server announce a newer version than the installed
		// one.
		TestSupport.write(new File(data, "version.txt"), "2");
		new File(data, "apk").mkdirs();
		// The APK's file name carries the announced version number, and the local copy below is
		// expected under the same name.
		Files.write(new File(data, "apk/法人外勤2.apk").toPath(), apk);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		open();
		submit("demo", "123456");
		// Waits until the update dialog shows the update-CRM message.
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText()
						.toString().equals(login.getString(R.string.FR_update_crm_application)));
		// the APK's bytes come through an HTTP proxy on this machine that holds back the last 500
		CountDownLatch release = new CountDownLatch(1);
		HttpServer held = TestSupport.holdBack(apk, 500, release);
		// Plain HTTP requests now go through the holding server, which acts as the proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(held.getAddress().getPort()));
		try {
			// negativeButton starts the APK download.
			ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
			TestSupport.awaitHeldBack(3);
			assertNull("not opened before the last bytes", shadowOf(login).peekNextStartedActivity());
			release.countDown();
			TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		} finally {
			release.countDown();
			// The proxy settings are JVM-wide, so they are cleared before any later request could
			// use them.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			held.stop(0);
		}
		// The installer is reached through a chooser whose wrapped view intent carries the APK's
		// path and the package-archive type.
		Intent chooser = shadowOf(login).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		File file = new File(SystemConfig.DOWNLOAD_APK_URI + "法人外勤2.apk");
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(file.getPath(), view.getData().getPath());
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		TestSupport.awaitWritten(file, apk);
		// The download opened exactly one chooser.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void refusedInputNoNetworkServerErrorsAndMissingApk() throws Exception {
		TestSupport.write(new File(data, "version.txt"), "2");
		open();
		// The '<' in the name, then the quote in the password, and then the empty password are
		// each refused locally with their own toast.
		submit("de<mo", "123456");
		assertEquals(login.getString(R.string.Login_InputUserName), ShadowToast.getTextOfLatestToast());
		submit("demo", "12'3");
		assertEquals(login.getString(R.string.Login_InputPassWord), ShadowToast.getTextOfLatestToast());
		submit("demo", "");
		assertEquals(login.getString(R.string.Login_IsNull), ShadowToast.getTextOfLatestToast());
		// No dialog appeared, so none of the refused inputs reached the network step.
		assertNull("no request was started", ShadowDialog.getLatestDialog());

		// a newer version without an APK on the server
		submit("demo", "123456");
		TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton) != null);
		// With version.txt announcing 2 but no APK in the data folder, choosing to update only
		// shows the empty-download-address toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
		assertEquals("APP下载地址为空", ShadowToast.getTextOfLatestToast());

		// no answer from the server
		server.stop();
		submit("demo", "123456");
		awaitToast(login.getString(R.string.Connect_Failed));

		// an answer that is not the expected JSON, through an HTTP proxy on this machine
		HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		proxy.createContext("/", exchange -> {
			byte[] body = "<html>busy</html>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		proxy.start();
		// Keeps the connection to the local proxy from being routed through a SOCKS proxy.
		System.clearProperty("socksProxyHost");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			submit("demo", "123456");
			awaitToast(login.getString(R.string.Parse_Failure));
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}

		// no network: the dialog that offers the Wi-Fi settings
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection at all.
		shadowOf(cm).setActiveNetworkInfo(null);
		submit("demo", "123456");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.xushou_mykywl),
				((TextView) dialog.findViewById(R.id.title)).getText().toString());
		// The dialog's negativeButton opens the Wi-Fi settings and closes the dialog.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(login).getNextStartedActivity().getAction());
		assertFalse(dialog.isShowing());
	}
}
