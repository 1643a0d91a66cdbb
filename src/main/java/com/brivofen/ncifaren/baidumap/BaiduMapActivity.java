/*
 * Lets the user pick a sign-in location. BaseActivity's hooks set up the list and start a Baidu
 * location request, and its listener fills places with at most one entry for the current position.
 * Tapping an entry returns its latitude, longitude, address and name with RESULT_OK and closes the
 * screen; the refresh button starts location again. places is shared by the listener and the
 * SimpleAdapter, so it is changed in place and the adapter is notified after each update.
 */
package com.brivofen.ncifaren.baidumap;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签到地点选择：定位后列出地点，点击一项返回其经纬度、地址和名称
 */
public class BaiduMapActivity extends BaseActivity {
	private ListView listView;
	private View btnRefresh;
	private LocationClient locationClient;
	/**
	 * Backing list for the SimpleAdapter; each map holds name, address, latitude and longitude.
	 */
	private List<Map<String, Object>> places = new ArrayList<Map<String, Object>>();
	private SimpleAdapter adapter;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.bd_activity_baidumap);
	}

	@Override
	protected void findViewById() {
		listView = (ListView) findViewById(R.id.bmap_listview);
		btnRefresh = findViewById(R.id.bmap_refresh);
	}

	@Override
	protected void setListener() {
		btnRefresh.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> place = places.get(position);
				Intent data = new Intent();
				// The casts match what onReceiveLocation stores: Double for the coordinates,
				// String for the texts.
				data.putExtra("latitude", (Double) place.get("latitude"));
				data.putExtra("longitude", (Double) place.get("longitude"));
				data.putExtra("address", (String) place.get("address"));
				data.putExtra("name", (String) place.get("name"));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	@Override
	protected void processLogic() {
		adapter = new SimpleAdapter(this, places, R.layout.bd_adapter_baidumap_item,
				new String[] { "name", "address" }, new int[] {
						R.id.adapter_baidumap_location_name,
						R.id.adapter_baidumap_location_address });
		listView.setAdapter(adapter);
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll asks for Baidu latitude and longitude, so the returned coordinates are in that
		// system.
		option.setCoorType("bd09ll");
		// Without this, getAddrStr carries no address.
		option.setIsNeedAddress(true);
		locationClient = new LocationClient(this);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopping on the first callback makes each start a single fix; refresh calls
				// start again.
				locationClient.stop();
				// Clearing first means a failed refresh leaves the list empty instead of showing
				// the old position.
				places.clear();
				// Only network and GPS fixes count; null or any other location type is treated as
				// a failure.
				if (location != null
						&& (location.getLocType() == BDLocation.TypeNetWorkLocation
								|| location.getLocType() == BDLocation.TypeGpsLocation)) {
					Map<String, Object> place = new HashMap<String, Object>();
					place.put("name", "当前位置");
					place.put("address", location.getAddrStr());
					place.put("latitude", location.getLatitude());
					place.put("longitude", location.getLongitude());
					places.add(place);
				} else {
					Toast.makeText(BaiduMapActivity.this, "定位失败", Toast.LENGTH_SHORT).show();
				}
				adapter.notifyDataSetChanged();
			}
		});
		locationClient.start();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bmap_refresh) {
			locationClient.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client so location work does not go on after the screen is destroyed.
		locationClient.stop();
		super.onDestroy();
	}
}
