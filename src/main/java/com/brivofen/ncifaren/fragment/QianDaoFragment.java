/*
 * Runs the sign-in screen: it locates the device or takes a place picked on a map, fetches the
 * server's current time, and posts a sign-in with that address and time, while also listing and
 * deleting earlier sign-ins. Every server call runs on its own worker thread through
 * QianDaoBusiness and passes its ReturnResult to handler as a Message whose what is one of the
 * four flag constants, so all view updates happen in handleMessage. The session id and endpoint
 * are reread from the cache each time the page becomes visible, and the list is queried
 * automatically only the first time. A sign-in needs both the address and the date text filled, so
 * a refresh or a map pick must run before the add button is used.
 */
package com.brivofen.ncifaren.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.adapter.RegisterListAdapter;
import com.brivofen.ncifaren.baidumap.BaiduMapActivity;
import com.brivofen.ncifaren.business.QianDaoBusiness;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.customview.ExitDialog;
import com.brivofen.ncifaren.customview.ProgressAlert;
import com.brivofen.ncifaren.entity.QianDaoEntity;
import com.brivofen.ncifaren.entity.ReturnResult;
import com.brivofen.ncifaren.fragment.base.BaseFragment;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.NetUtils;
import com.brivofen.ncifaren.utils.StringUtil;
import com.brivofen.ncifaren.utils.TransCode;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QianDaoFragment extends BaseFragment implements View.OnClickListener {

	private LocationClient locationClient = null;
	private ProgressAlert progressAlert;
	private RelativeLayout rl_address;
	private ListView listView;
	private TextView tv_address;
	private TextView tv_date;
	private RegisterListAdapter adapter;
	/**
	 * Server time string as received, in the yyyy-MM-dd HH:mm:ss form strToDate expects; it is
	 * sent unchanged with a new sign-in, while tv_date shows the reformatted version.
	 */
	private String signTime;
	// 签到的接口
	private String sign_url;
	// ssid
	private String ssid;
	// webUrl
	private String weburl;
	// 签到类
	private QianDaoEntity qiandaoEntity;
	// 当前的签到地址
	private String addressStr;
	// 纬度
	private Double latitude;
	// 经度
	private Double longitude;
	private ImageView img_float;

	private RelativeLayout rl_img_nodata;

	private RelativeLayout btn_refresh;

	/**
	 * Time in milliseconds of the last refresh that went through; starting at 0 lets the first
	 * click pass the two-second check.
	 */
	private long firstClickTime;

	// 增加签到
	public static final int SIGN_ADD_FLAG = 1;
	// 查询签到
	public static final int SIGN_SELECT_FLAG = 2;
	// 删除签到
	public static final int SIGN_DELETE_FLAG = 3;
	// 查看系统时间
	public static final int SERVICE_DATE_FLAG = 4;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Cached values are reread on every showing so a changed session id or base URL is picked
		// up, but the list loads automatically only once because isrefresh is cleared right after.
		if (isVisibleToUser) {
			getIntentData();
			if (isrefresh) {
				// 进行初始化工作
				processLogic();
			}
			isrefresh = false;
		}
	}

	private void getIntentData() {
		ssid = CacheUtil.getString(getActivity(), SystemConfig.SP_USER,
				"sessionId", "");
		weburl = CacheUtil.getString(getActivity(), SystemConfig.SP_USER,
				"weburl", "");
		// Every request in this class goes to this one endpoint; the codeType set on each entity
		// tells the server which operation is meant.
		sign_url = weburl + SystemConfig.FR_SIGN_URL;
	}

	boolean isrefresh = true;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_qiandao_fragment, container, false);
	}

	@Override
	protected void initView(View view) {
		rl_address = (RelativeLayout) view.findViewById(R.id.rl_address);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		listView = (ListView) view.findViewById(R.id.lv_xcqd_info);
		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		img_float = (ImageView) view.findViewById(R.id.img_float);
		rl_img_nodata = (RelativeLayout) view.findViewById(R.id.rl_img_nodata);
		btn_refresh = (RelativeLayout) view.findViewById(R.id.btn_refresh);
		// 创建定位句柄
		locationClient = new LocationClient(getActivity());
	}

	@Override
	public void setListener() {
		rl_address.setOnClickListener(this);
		img_float.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
		// 设置刷新背景色
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Without a connection no query runs, so nothing would reach the
						// SIGN_SELECT_FLAG branch that stops the spinner; it has to be stopped
						// here instead.
						if (NetUtils.isConnected(getActivity())) {
							// 下拉刷新的时候，进行数据查询的操作
							selectQianDaoInter();
						} else {
							Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT)
									.show();
							if (swipeRefreshLayout.isRefreshing())
								swipeRefreshLayout.setRefreshing(false);
						}
					}
				});
	}

	/**
	 * 做其他逻辑操作用的
	 */
	@Override
	public void processLogic() {
		// 查询签到数据
		selectQianDaoInter();
	}

	@Override
	public void onClick(View v) {
		if (NetUtils.isConnected(getActivity())) {
			switch (v.getId()) {
			case R.id.btn_refresh:
				// 获取点击当前时间
				long clickTime = System.currentTimeMillis();
				// Clicks less than 2000 ms after the last accepted one are rejected; e.g. with the
				// last accepted click at 10000 ms, a click at 11500 ms gives 1500 < 2000 and is
				// dropped, while one at 12100 ms goes through.
				if (clickTime - firstClickTime < 2 * 1000) {
					Toast.makeText(getActivity(), "请勿重复刷新", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 记录当前刷新时间
				firstClickTime = clickTime;
				// 每次刷新的时候，将上次定位的地址置为空
				addressStr = null;
				// Blank text is written before the new location and server time arrive, so values
				// from the previous round are not shown next to new ones.
				tv_address.setText(" ");
				tv_date.setText(" ");
				// RegisterPositionStart replaces locationClient with a new instance and registers
				// its listener, so it must run before start(); starting first would start the old
				// instance.
				RegisterPositionStart();
				locationClient.start();
				// Server time is fetched while locating is still running; the two results fill
				// tv_date and tv_address independently.
				getServiceDateInter();
				break;
			// 进行地址搜索
			case R.id.rl_address:
				Intent intent = new Intent(getActivity(),
						BaiduMapActivity.class);
				// Request code 10001 is matched in onActivityResult to read the picked point.
				startActivityForResult(intent,
						10001);
				break;
			case R.id.img_float:
				// 签到地址或签到时间为空时不能签到
				if (StringUtil.isNullOrEmpty(tv_address.getText().toString())
						|| StringUtil.isNullOrEmpty(tv_date.getText()
								.toString())) {
					Toast.makeText(getActivity(), "签到地址和签到时间不能为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// 增加签到操作
				addQianDaoInter();
				break;
			default:
				break;
			}
		} else {
			Toast.makeText(getActivity(), "当前网络不可用", Toast.LENGTH_SHORT).show();
		}
	}

	// 增加签到的接口
	public void addQianDaoInter() {
		// Builds the add request on a worker thread from signTime and the address currently shown,
		// so the server receives the time it issued rather than the device clock.
		new Thread() {
			public void run() {
				// 初始化签到实体类
				QianDaoEntity qiandaoEntity = new QianDaoEntity();
				// 初始化签到日期
				qiandaoEntity.setQd_date(signTime);
				// 初始化签到地址
				qiandaoEntity.setQd_address(tv_address.getText().toString());
				// 初始化签到标志
				qiandaoEntity.setCodeType(TransCode.CODETYPE_QD_ADD);
				// 初始化安全码
				qiandaoEntity.setSessionId(ssid);
				qiandaoEntity.setPhoneSysType(SystemConfig.SYSTEM_PLATFORM);
				ReturnResult returnResult = QianDaoBusiness.addQianDaoData(
						qiandaoEntity, sign_url);
				Message msg = Message.obtain();
				msg.what = SIGN_ADD_FLAG;
				msg.obj = returnResult;
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 查询签到的接口
	public void selectQianDaoInter() {
		// The progress dialog is local to this call, so overlapping queries each dismiss their
		// own; the finally block dismisses it whether the query returns or throws.
		final ProgressAlert progressAlert = new ProgressAlert(getActivity());
		progressAlert.setMessage("加载中,请稍后...");
		new Thread() {
			public void run() {
				ReturnResult returnResult = null;
				// 初始化签到实体类
				QianDaoEntity qiandaoEntity = new QianDaoEntity();
				// 初始化安全码
				qiandaoEntity.setSessionId(ssid);
				qiandaoEntity.setCodeType(TransCode.CODETYPE_QD_SELECT);
				try {
					returnResult = QianDaoBusiness.selectQianDaoData(
							qiandaoEntity, sign_url);
				} catch (Exception e) {
					// A thrown exception becomes resCode "-1", so the handler reports it as a
					// network error instead of receiving null.
					returnResult = new ReturnResult("-1",
							e.getMessage(), null);
				} finally {
					progressAlert.dismiss();
				}

				Message msg = Message.obtain();
				msg.what = SIGN_SELECT_FLAG;
				msg.obj = returnResult;
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 删除签到的接口
	public void deleteQianDaoInter(final int position) {
		new Thread() {
			public void run() {
				// 初始化签到实体类
				QianDaoEntity qiandaoEntity = new QianDaoEntity();
				// 初始化安全码
				qiandaoEntity.setSessionId(ssid);
				qiandaoEntity.setCodeType(TransCode.CODETYPE_QD_DELETE);
				// The record id is read from sign_list when the thread runs, so position must
				// still index the list the adapter showed when the delete was confirmed.
				qiandaoEntity.setQd_id(sign_list.get(position).getQd_id());
				ReturnResult returnResult = QianDaoBusiness.deleteQianDaoData(
						qiandaoEntity, sign_url);
				Message msg = Message.obtain();
				msg.what = SIGN_DELETE_FLAG;
				msg.obj = returnResult;
				handler.sendMessage(msg);
			};
		}.start();
	}

	// 查看系统时间
	public void getServiceDateInter() {
		new Thread() {
			public void run() {
				ReturnResult returnResult = null;
				// 初始化签到实体类
				QianDaoEntity qiandaoEntity = new QianDaoEntity();
				// 初始化安全码
				qiandaoEntity.setSessionId(ssid);
				qiandaoEntity.setCodeType(TransCode.CODETYPE_GET_DATE);
				try {
					// A failure becomes resCode "-1", which the handler reports as a failed time
					// refresh.
					returnResult = QianDaoBusiness.getServiceDate(qiandaoEntity,
							sign_url);
				} catch (Exception e) {
					returnResult = new ReturnResult("-1",
							e.getMessage(), null);
				}
				Message msg = Message.obtain();
				msg.what = SERVICE_DATE_FLAG;
				msg.obj = returnResult;
				handler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Holds the records from the last successful query; each successful query replaces it with the
	 * server's list object.
	 */
	private List<QianDaoEntity> sign_list = new ArrayList<QianDaoEntity>();

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 增加签到
			case SIGN_ADD_FLAG:
				ReturnResult returnResult = (ReturnResult) msg.obj;
				String signResMsg = returnResult.getResMsg();
				String signResCode = returnResult.getResCode();
				// Code "-1" reports failure. For "0", the data field separates a full success
				// ("0") from a case where the server's message is shown instead, and both refresh
				// the list. Any other code is ignored.
				if ("-1"
						.equals(signResCode)) {
					dialog_suscessOrfailure(signResMsg, signResCode);
				} else if ("0"
						.equals(signResCode)) {
					if ("0".equals(returnResult
							.getData())) {
						// 签到成功之后，将签到信息显示出来
						selectQianDaoInter();
						// 提示签到结果
						dialog_suscessOrfailure(signResMsg, signResCode);
					} else {
						selectQianDaoInter();
						Toast.makeText(getActivity(), signResMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// 查询签到
			case SIGN_SELECT_FLAG:
				// The pull-to-refresh spinner is stopped whatever the outcome, before the result
				// is examined.
				if (swipeRefreshLayout.isRefreshing())
					swipeRefreshLayout.setRefreshing(false);
				
				ReturnResult returnResult1 = (ReturnResult) msg.obj;
				// 网络异常
				if ("-1"
						.equals(returnResult1.getResCode())) {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG)
							.show();
				} else if ("-2"
						.equals(returnResult1.getResCode())) {
					Toast.makeText(getActivity(), returnResult1.getResMsg(),
							Toast.LENGTH_LONG).show();
				} else if ("0"
						.equals(returnResult1.getResCode())) {
					// Clearing the old list also empties the current adapter's data, which the
					// empty-result branch below relies on when it calls notifyDataSetChanged.
					if (sign_list != null) {
						sign_list.clear();
					}
					if (returnResult1.getData() != null) {
						// The server's list replaces the field, and a new adapter is built for it
						// each time with the delete listener reattached.
						sign_list = (List<QianDaoEntity>) returnResult1.getData();
						if (sign_list != null && sign_list.size() != 0) {
							listView.setVisibility(View.VISIBLE);
							rl_img_nodata.setVisibility(View.GONE);

							adapter = new RegisterListAdapter(getActivity(),
									sign_list);
							listView.setAdapter(adapter);
							adapter.setOnClickDeleteListstener(new MyOnClickDeleteListstener());
						} else {
							listView.setVisibility(View.GONE);
							rl_img_nodata.setVisibility(View.VISIBLE);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			// 删除签到
			case SIGN_DELETE_FLAG:
				ReturnResult returnResult2 = (ReturnResult) msg.obj;
				if ("-1"
						.equals(returnResult2.getResCode())) {
					Toast.makeText(getActivity(), returnResult2.getResMsg(),
							Toast.LENGTH_LONG).show();
				} else if ("0"
						.equals(returnResult2.getResCode())) {
					// 删除签到后，需要将签到信息进行重新刷新
					selectQianDaoInter();
					Toast.makeText(getActivity(), returnResult2.getResMsg(),
							Toast.LENGTH_LONG).show();
				}
				break;
			// 查看系统时间
			case SERVICE_DATE_FLAG:
				ReturnResult returnResult3 = (ReturnResult) msg.obj;
				if ("-1"
						.equals(returnResult3.getResCode())) {
					Toast.makeText(getActivity(), "签到时间刷新失败",
							Toast.LENGTH_LONG).show();
				} else if ("0"
						.equals(returnResult3.getResCode())) {
					// The server sends its current time in resMsg, not in data.
					if (returnResult3.getResMsg() != null) {
						signTime = returnResult3.getResMsg();
						tv_date.setText(strToDate(signTime));
					}
				}
				break;
			}
		}
	};

	private class MyOnClickDeleteListstener implements
			RegisterListAdapter.OnClickDeleteListstener {
		@Override
		public void onClickDelete(View v, int position) {
			dialog_delete(position);
		}
	}

	/**
	 * Each call stops the previous client and builds a new one with high-accuracy mode, bd09ll
	 * coordinates and address lookup, so the active instance carries only the listener registered
	 * here.
	 */
	private void RegisterPositionStart() {
		progressAlert = new ProgressAlert(getActivity());
		progressAlert.setMessage("定位中...");
		LocationClientOption option = new LocationClientOption();
		// 设置定位优先级
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// 设置坐标类型
		option.setCoorType("bd09ll");
		// 设置产品线名称
		option.setProdName("LOCALREGISTER");
		// 设置定位的结果是否含有详细信息
		option.setIsNeedAddress(true);
		// 停掉上一次的定位，再创建一个LocationClient的实例
		locationClient.stop();
		locationClient = new LocationClient(getActivity());
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// The progress dialog is dismissed on the first callback, whether or not that
				// callback yields an address.
				progressAlert.dismiss();
				// 百度定位会经过多次回调才会返回到地址信息，所以可以统一在这里进行处理
				if (location == null) {
					Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 返回161表示网络定位，61表示GPS定位
					if (location.getLocType() == BDLocation.TypeNetWorkLocation
							|| location.getLocType() == BDLocation.TypeGpsLocation) {
						// Only network or GPS fixes update addressStr; any other location type
						// leaves it as the refresh set it (null), which leads to the failure toast
						// below.
						addressStr = location.getAddrStr();
						longitude = location.getLongitude();
						latitude = location.getLatitude();
						Toast.makeText(getActivity(), addressStr, Toast.LENGTH_SHORT).show();
					}
					if (!"".equals(addressStr) && addressStr != null) {
						tv_address.setText(addressStr);
						// Once a non-empty address is shown, the client is stopped so later
						// callbacks do not overwrite it.
						locationClient.stop();
					} else {
						Toast.makeText(getActivity(), "定位失败", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
			}
		});
	}

	public void dialog_delete(final int position) {
		// Confirming sends the delete request for position; cancelling only closes the dialog.
		final ExitDialog ad = new ExitDialog(getActivity(), R.style.Dialog);
		ad.setMessage("你确定要删除此条记录吗？");
		ad.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});
		ad.setPositiveButton("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteQianDaoInter(position);
				ad.dismiss();
			}
		});
	}

	public void dialog_suscessOrfailure(String signResMsg, String signResCode) {
		// Only code "0" counts as success; the message argument is not shown.
		if ("0".equals(signResCode)) {
			 Toast.makeText(getActivity(),"签到成功", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getActivity(), "签到失败", Toast.LENGTH_SHORT).show();
		}
	}


	@SuppressLint("SimpleDateFormat")
	public static String strToDate(String strDate) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date strtodate = null;
		try {
			strtodate = formatter.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		DateFormat df = new SimpleDateFormat("yyyy年MM月dd日 EEEE HH:mm");
		return df.format(strtodate);
	}

	// 地图选点回调
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10001:
			if (resultCode == Activity.RESULT_OK) {
				// Missing coordinate extras default to 0.
				latitude = data.getDoubleExtra(
						"latitude", 0);
				longitude = data.getDoubleExtra(
						"longitude", 0);
				addressStr = data
						.getStringExtra("address");
				data.getStringExtra("name");
				tv_address.setText(addressStr);
				// The date is blanked and fetched again so the sign-in time is taken after the new
				// place was picked.
				tv_date.setText(" ");
				getServiceDateInter();
			}
			break;
		}
	}
}
