package com.brivofen.ncifaren.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.TestSupport;
import com.brivofen.ncifaren.activity.FRMainActivity;
import com.brivofen.ncifaren.utils.CacheUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;

import crmserver.CrmServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeServiceTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private CrmServer server;
	private ActivityController<FRMainActivity> controller;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		File data = temp.newFolder("data");
		TestSupport.write(new File(data, "notices.txt"),
				"A1|系统升级|系统公告|重要|紧急|周六晚升级|2026-12-31\n"
						+ "A2|年终考核|人事通知|一般|一般|请按时提交|2027-01-15\n");
		server = TestSupport.startServer(data);
		controller = TestSupport.openMain();
		notifications = shadowOf((NotificationManager) controller.get()
				.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@After
	public void tearDown() throws Exception {
		controller.destroy();
		TestSupport.stopServer(server);
	}

	private String text(NoticeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits past the poll's first run (1 s after the start). */
	private void restartPollingAndWait() throws Exception {
		TestSupport.noticeService.unBindService();
		TestSupport.noticeService.bindService();
		Thread.sleep(2500);
	}

	@Test
	public void newNoticesAreRaisedOnceAndOpenNoticeActivity() throws Exception {
		TestSupport.idleUntil(() -> notifications.size() == 2);
		List<Notification> raised = notifications.getAllNotifications();
		Notification first = raised.get(0).extras.getString(Notification.EXTRA_TITLE).equals("系统升级")
				? raised.get(0) : raised.get(1);
		Notification second = first == raised.get(0) ? raised.get(1) : raised.get(0);
		assertEquals("周六晚升级", first.extras.getString(Notification.EXTRA_TEXT));

		restartPollingAndWait();
		assertEquals(2, notifications.size());

		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(NoticeActivity.class.getName(), tap.getComponent().getClassName());
		ActivityController<NoticeActivity> notice = Robolectric.buildActivity(NoticeActivity.class, tap).setup();
		assertEquals("系统升级", text(notice.get(), R.id.tv_title2));
		assertEquals("系统公告", text(notice.get(), R.id.tv_type2));
		assertEquals("重要", text(notice.get(), R.id.tv_importantState2));
		assertEquals("紧急", text(notice.get(), R.id.tv_instancyState2));
		assertEquals("周六晚升级", text(notice.get(), R.id.tv_content2));
		assertEquals("2026-12-31", text(notice.get(), R.id.tv_deadline2));
		notice.newIntent(shadowOf(second.contentIntent).getSavedIntent());
		assertEquals("年终考核", text(notice.get(), R.id.tv_title2));
		assertEquals("2027-01-15", text(notice.get(), R.id.tv_deadline2));
	}

	@Test
	public void expiredSessionOrServerErrorRaisesNothing() throws Exception {
		String ssid = CacheUtil.getString(controller.get(), "user", "sessionId");
		CacheUtil.setString(controller.get(), "user", "sessionId", "expired");
		restartPollingAndWait();
		assertEquals(0, notifications.size());

		CacheUtil.setString(controller.get(), "user", "sessionId", ssid);
		server.stop();
		restartPollingAndWait();
		assertEquals(0, notifications.size());
	}
}
