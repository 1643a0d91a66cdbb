/*
 * Tests the sign-in tab of the main screen against a local CRM server, with location fixes taken
 * from the "stub.location" system property as "latitude,longitude,address". setUp opens the main
 * screen, switches to the sign-in tab, finds the QianDaoFragment's view and waits for the
 * empty-list image, which marks the first list load as done. The tests then cover refresh,
 * sign-in, pull-to-refresh, row deletion, picking a place on the map, and the failures from empty
 * fields, no location and no network. awaitRows and awaitTime poll the list and the time text
 * written by asynchronous replies.
 */
package com.brivofen.ncifaren.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.TestSupport;
import com.brivofen.ncifaren.activity.FRMainActivity;
import com.brivofen.ncifaren.baidumap.BaiduMapActivity;
import com.brivofen.ncifaren.business.QianDaoBusiness;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.entity.QianDaoEntity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import crmserver.CrmServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QianDaoFragmentTest {
	/**
	 * Both the stubbed fix address and the text expected in the address field.
	 */
	private static final String PLACE = "上海市黄浦区人民大道200号";

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private CrmServer server;
	private ActivityController<FRMainActivity> controller;
	private FRMainActivity main;
	private View tab;
	private ListView list;
	private TextView address;
	private TextView date;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetPreferences();
		// Set before the main screen opens, so every fix in setUp already uses it.
		System.setProperty("stub.location", "31.2304,121.4737," + PLACE);
		server = TestSupport.startServer(temp.newFolder("data"));
		controller = TestSupport.openMain();
		main = controller.get();
		main.findViewById(R.id.fr_btn_qd).performClick();
		shadowOf(main.getMainLooper()).idle();
		// The fragment is found by type, because its position in the manager's list is not relied
		// on.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof QianDaoFragment) {
				tab = fragment.getView();
			}
		}
		list = (ListView) tab.findViewById(R.id.lv_xcqd_info);
		address = (TextView) tab.findViewById(R.id.tv_address);
		date = (TextView) tab.findViewById(R.id.tv_date);
		// The first list load is done once the empty-list image shows.
		TestSupport.idleUntil(() -> tab.findViewById(R.id.rl_img_nodata).getVisibility() == View.VISIBLE);
	}

	@After
	public void tearDown() throws Exception {
		// Both properties are JVM-wide, so they are cleared before they can reach other tests.
		System.clearProperty("stub.location");
		System.clearProperty("stub.location.type");
		controller.destroy();
		TestSupport.stopServer(server);
	}

	/**
	 * The list counts as loaded once it is visible, has an adapter, and that adapter holds exactly
	 * `rows` rows.
	 */
	private void awaitRows(final int rows) throws Exception {
		TestSupport.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null
				&& list.getAdapter().getCount() == rows);
	}

	private void awaitTime() throws Exception {
		TestSupport.idleUntil(() -> date.getText().toString().trim().length() > 0);
		// The time must read year年month月day日, then a weekday word, then HH:mm. For example,
		// "2026年12月12日 Saturday 12:30" matches.
		assertTrue(date.getText().toString(), date.getText().toString().matches("\\d{4}年\\d\\d月\\d\\d日 .+ \\d\\d:\\d\\d"));
	}

	@Test
	public void refreshLocatesAndFetchesTimeThenSignInIsListed() throws Exception {
		tab.findViewById(R.id.btn_refresh).performClick();
		// The address is filled once the main looper runs, while the server time arrives later.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(PLACE, address.getText().toString());
		awaitTime();
		tab.findViewById(R.id.btn_refresh).performClick();
		// A second refresh right away is refused with the repeat-refresh toast.
		assertEquals("请勿重复刷新", ShadowToast.getTextOfLatestToast());
		assertEquals("2026年12月12日 Saturday 12:30", QianDaoFragment.strToDate("2026-12-12 12:30:00"));
		// Midnight stays 00, so strToDate uses a 24-hour clock. 2026-12-12 is a Saturday.
		assertEquals("2026年12月12日 Saturday 00:10", QianDaoFragment.strToDate("2026-12-12 00:10:00"));

		// img_float submits the sign-in. The list then holds that one record with the stubbed
		// address.
		tab.findViewById(R.id.img_float).performClick();
		awaitRows(1);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(PLACE, ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.rl_img_nodata).getVisibility());
	}

	@Test
	public void pullingDownReloadsAndDeletingARowAsksThenRemovesIt() throws Exception {
		QianDaoEntity elsewhere = new QianDaoEntity();
		elsewhere.setSessionId(CacheUtil.getString(main, "user", "sessionId"));
		elsewhere.setCodeType("1026");
		elsewhere.setQd_address("北京市西城区金融大街1号");
		elsewhere.setQd_date("2026-12-12 09:30:00");
		// Adds a record straight to the server through the business layer, so only a reload can
		// make it appear in the list.
		QianDaoBusiness.addQianDaoData(elsewhere, SystemConfig.FR_PUBLIC_IP + SystemConfig.FR_SIGN_URL);
		// Fires the SwipeRefreshLayout's private listener, just as a pull-down gesture would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(tab.findViewById(R.id.swipe_container))).onRefresh();
		awaitRows(1);

		// The row's btn_register button asks for deletion.
		list.getAdapter().getView(0, null, list).findViewById(R.id.btn_register).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("你确定要删除此条记录吗？", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		// Confirming deletes the record, and the empty-list image comes back in place of the list.
		confirm.findViewById(R.id.btn_okay).performClick();
		TestSupport.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast())
				&& tab.findViewById(R.id.rl_img_nodata).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void pickedPlaceFillsAddressAndFetchesTime() throws Exception {
		System.setProperty("stub.location.type", "61"); // satellite fixes
		tab.findViewById(R.id.rl_address).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), pick.getComponent().getClassName());
		// Opens the map with the same intent the tab sent, so its result can be handed back to the
		// tab.
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, pick).setup().get();
		shadowOf(map.getMainLooper()).idle();
		ListView places = (ListView) map.findViewById(R.id.bmap_listview);
		assertEquals(1, places.getAdapter().getCount());
		// Choosing the only place returns RESULT_OK with that place's coordinates.
		shadowOf(places).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		assertEquals(31.2304, result.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(121.4737, result.getDoubleExtra("longitude", 0), 1e-9);

		// Hands the map's result back to the main screen, which fills the address and then fetches
		// the time.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals(PLACE, address.getText().toString());
		awaitTime();

		// a refresh's fix replaces the picked place
		System.setProperty("stub.location", "31.2397,121.4998,上海市浦东新区世纪大道100号");
		tab.findViewById(R.id.btn_refresh).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("上海市浦东新区世纪大道100号", address.getText().toString());
	}

	@Test
	public void emptyFieldsNoLocationAndNoNetwork() throws Exception {
		// With no address and no time, the sign-in is refused at once.
		tab.findViewById(R.id.img_float).performClick();
		assertEquals("签到地址和签到时间不能为空", ShadowToast.getTextOfLatestToast());

		// no fix after a picked place: the place is not kept for the sign-in
		tab.findViewById(R.id.rl_address).performClick();
		// The result carries only an address and no coordinates.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("address", PLACE));
		// With no stubbed fix, the refresh fails, and the picked place is cleared as well.
		System.clearProperty("stub.location");
		tab.findViewById(R.id.btn_refresh).performClick();
		shadowOf(main.getMainLooper()).idle();
		assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", address.getText().toString().trim());

		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Both fields are filled by hand so that the empty-field check passes and the network
		// check is reached.
		address.setText(PLACE);
		date.setText("2026年12月12日 星期六 09:30");
		tab.findViewById(R.id.img_float).performClick();
		assertEquals("当前网络不可用", ShadowToast.getTextOfLatestToast());
		shadowOf(main.getMainLooper()).idle();
		// The failed sign-in leaves the list empty.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_img_nodata).getVisibility());
	}
}
