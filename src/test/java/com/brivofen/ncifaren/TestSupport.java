package com.brivofen.ncifaren;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;

import com.brivofen.ncifaren.activity.FRMainActivity;
import com.brivofen.ncifaren.business.UserLoginBusiness;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.entity.UserBean;
import com.brivofen.ncifaren.notice.NoticeService;
import com.brivofen.ncifaren.utils.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import crmserver.CrmServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: a fresh preference cache per test, main-looper waits, visible texts. */
public final class TestSupport {
	/** The NoticeService whose binder the last openMain handed to the main screen. */
	public static NoticeService noticeService;

	private TestSupport() {
	}

	/** CacheUtil keeps the first SharedPreferences it opens in a static; each test has a new app. */
	public static void resetPreferences() throws Exception {
		// Reads the private field by name; renaming it in CacheUtil makes this throw
		// NoSuchFieldException.
		Field field = CacheUtil.class.getDeclaredField("mPreferences");
		field.setAccessible(true);
		field.set(null, null);
	}

	/**
	 * Starts the server stand-in on a free loopback port over a data folder with the user
	 * demo/123456, and points every connection of the app at it with Java's SOCKS setting.
	 */
	public static CrmServer startServer(File dataDir) throws Exception {
		write(new File(dataDir, "users.properties"), "demo=123456\n");
		CrmServer server = new CrmServer(dataDir);
		// Port 0 takes a free port, which is read back with getPort.
		server.start(0);
		// These properties are JVM-wide; stopServer must clear them, or later tests keep using the
		// proxy.
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public static void stopServer(CrmServer server) throws Exception {
		System.clearProperty("socksProxyHost");
		System.clearProperty("socksProxyPort");
		server.stop();
	}

	/**
	 * Logs demo in at the stand-in and saves the session as LoginActivity does, lets the host hand
	 * NoticeService's binder to whoever binds it, and opens the main screen.
	 */
	public static ActivityController<FRMainActivity> openMain() {
		Application app = RuntimeEnvironment.getApplication();
		UserBean user = new UserBean();
		user.setUserName("demo");
		user.setPassWord("123456");
		user.setCodeType("1001");
		// Logs in first so that the saved sessionId is one the server issued.
		String ssid = new UserLoginBusiness().getReturnData(user,
				SystemConfig.FR_PUBLIC_IP + SystemConfig.FR_LOGIN_URL).getSessionId();
		CacheUtil.setString(app, "user", "userName", "demo");
		CacheUtil.setString(app, "user", "passWord", "123456");
		CacheUtil.setString(app, "user", "sessionId", ssid);
		CacheUtil.setString(app, "user", "weburl", SystemConfig.FR_PUBLIC_IP);
		noticeService = Robolectric.setupService(NoticeService.class);
		// Registered before the activity is built, so its bind during setup receives this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, NoticeService.class), noticeService.onBind(null));
		return Robolectric.buildActivity(FRMainActivity.class).setup().visible();
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for work posted by background threads. */
	public static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Gives background work 15 s; each pass runs posted main-looper tasks, then sleeps 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting; last toast: "
						+ org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
			}
			shadowOf(getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Waits until the file holds the bytes, then runs the progress messages its download posted last. */
	public static void awaitWritten(File file, byte[] bytes) throws Exception {
		idleUntil(() -> file.exists() && java.util.Arrays.equals(bytes, Files.readAllBytes(file.toPath())));
		// Progress posted just before the last write may not be queued yet when the bytes already
		// match.
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * An HTTP server on loopback that sends the bytes, whole or the asked range, but holds back the
	 * last `held` of them until release counts down; a HEAD request gets the length alone.
	 */
	public static HttpServer holdBack(byte[] bytes, int held, CountDownLatch release) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A pool, so a handler blocked on release does not stall other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			int start = 0;
			int end = bytes.length - 1;
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null) {
				// Expects both ends, as in "bytes=a-b"; an open end such as "bytes=a-" fails
				// parsing.
				String[] ends = range.substring("bytes=".length()).split("-");
				start = Integer.parseInt(ends[0]);
				end = Integer.parseInt(ends[1]);
				exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
			}
			if ("HEAD".equals(exchange.getRequestMethod())) {
				exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
				// A length of -1 sends no body, so Content-Length is set by hand to give the size.
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
				return;
			}
			exchange.sendResponseHeaders(range == null ? 200 : 206, end - start + 1);
			// With 10 bytes and held 3: range 5-9 sends 5-6 and then waits; range 0-4 sends all
			// five before waiting; no Range sends 0-6 and then waits.
			int cut = Math.min(Math.max(start, bytes.length - held), end + 1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes, start, cut - start);
				out.flush();
				release.await();
				out.write(bytes, cut, end + 1 - cut);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		});
		server.start();
		return server;
	}

	/** Waits until the download's progress dialog shows the KB sent before the held-back bytes. */
	public static void awaitHeldBack(int kb) throws Exception {
		idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
				&& ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress() == kb);
		Thread.sleep(300);
		shadowOf(getMainLooper()).idle();
	}

	/** Collects the texts of the shown TextViews (buttons included) under a view. */
	public static void visibleTexts(View view, List<String> out) {
		// A hidden view prunes its whole subtree; empty texts are skipped, and the order is depth
		// first.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visibleTexts(group.getChildAt(i), out);
			}
		}
	}
}
