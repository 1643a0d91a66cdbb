/*
 * Bound service that polls a server for notices and posts one system notification per notice. A
 * client binds, gets the instance through LocalBinder, calls bindService to start a Timer, and
 * calls unBindService to stop it. Each timer run reads the session id, user name and base URL from
 * cached preferences and requests the notice list. On result code "0" it posts every notice, and
 * tapping one opens NoticeActivity with that notice.
 */
package com.brivofen.ncifaren.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.brivofen.ncifaren.R;
import com.brivofen.ncifaren.config.SystemConfig;
import com.brivofen.ncifaren.entity.NoticeEntity;
import com.brivofen.ncifaren.utils.CacheUtil;
import com.brivofen.ncifaren.utils.L;
import com.brivofen.ncifaren.utils.TransCode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class NoticeService extends Service {

	private Timer timer = null;
	private TimerTask timerTask = null;
	private LocalBinder binder = new LocalBinder();

	/**
	 * Given a fresh random value before each createNotification in the poll loop, so every notice
	 * gets its own notification instead of replacing the previous one.
	 */
	private int notificationId = 0;

	@Override
	public void onCreate() {
		L.d("tag", "NoticeService.onCreate()");
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		L.d("tag", "NoticeService.onBind()");
		return binder;
	}

	/**
	 * Lets in-process clients turn the IBinder from onBind back into this service instance.
	 */
	public class LocalBinder extends Binder {
		public NoticeService getService() {
			return NoticeService.this;
		}
	}

	/**
	 * 启动获取公告轮询
	 */
	public void bindService() {
		L.d("tag", "NoticeService.bindService()");
		// Each call creates a new Timer, whose own background thread runs the task, so network
		// work stays off the main thread.
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				String ssid = CacheUtil.getString(getApplicationContext(),
						SystemConfig.SP_USER, "sessionId", "");
				String empId = CacheUtil.getString(getApplicationContext(),
						SystemConfig.SP_USER, "userName", "");
				String webUrl = CacheUtil.getString(getApplicationContext(),
						SystemConfig.SP_USER, "weburl", "");

				// Plain concatenation of the cached base URL and the notice path; an empty cached
				// base leaves only the path.
				String urlAddress = webUrl + SystemConfig.FR_NOTICE_URL;
				String params = "map.ssid=" + ssid + "&map.empId=" + empId
						+ "&map.codeType=" + TransCode.CODETYPE_QUERY_NOTICE;
				/** ********获取返回值*************** */
				NoticeEntity entity = NoticeEntity.getReturnData(urlAddress,
						params);
				// "0" means success, and the list is turned into notifications; "-1" logs the
				// server message; any other code logs a generic failure.
				if ("0".equals(entity.getReCode())) {
					// 获取成功
					L.d("tag", entity.getReMsg());
					List<NoticeEntity.Notice> list = entity.getReList();
					for (int i = 0; i < list.size(); i++) {
						// A random id per notice keeps notices from one poll from overwriting each
						// other.
						notificationId = UUID.randomUUID().hashCode();
						NoticeEntity.Notice notice = list.get(i);
						createNotification(notice);
					}
				} else if ("-1".equals(entity.getReCode())) {
					// 获取失败
					L.d("tag", entity.getReMsg());
				} else {
					L.d("tag", "通知获取失败");
				}
			}
		};
		// The first run comes after 1000 ms, then every 5 * 60 * 1000 = 300,000 ms. schedule is
		// fixed-delay, so a slow request pushes later runs back.
		timer.schedule(timerTask, 1000, 5 * 60 * 1000L);
	}

	/**
	 * 关闭轮询
	 */
	public void unBindService() {
		L.d("tag", "NoticeService.unBindService()");
		if (null != timer) {
			// Timer.cancel stops future runs but does not interrupt a run already in progress.
			timer.cancel();
			timer = null;
		}
		if (null != timerTask) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * 通知消息显示
	 */
	@SuppressWarnings("deprecation")
	public void createNotification(NoticeEntity.Notice notice) {
		L.d("tag", "NoticeService.createNotification()");
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent(this, NoticeActivity.class);
		intent.putExtra("notice", notice);

		// A random request code keeps each PendingIntent distinct. Intents that differ only in
		// extras would otherwise share one PendingIntent, and FLAG_UPDATE_CURRENT would overwrite
		// the earlier notice extra.
		PendingIntent pIntent = PendingIntent.getActivity(this,
				UUID.randomUUID().hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setSmallIcon(R.drawable.fr_logo);
		builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
				R.drawable.fr_logo));
		// Removed from the shade when tapped, and not pinned as ongoing.
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setShowWhen(true);
		builder.setTicker("您有一条新的公告！");
		builder.setContentTitle(notice.getTitle());
		builder.setContentText(notice.getContent());
		builder.setContentIntent(pIntent);

		// Plays the default sound, light and vibration together.
		builder.setDefaults(Notification.DEFAULT_SOUND
				| Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);

		Notification notification = builder.build();

		// Uses the field, so a direct call outside the poll loop reuses the last id assigned and
		// replaces that notification.
		manager.notify(notificationId, notification);
	}

	public void deleteNotification() {
		L.d("tag", "NoticeService.deleteNotification()");
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has posted, not only notices.
		manager.cancelAll();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		L.d("tag", "NoticeService.onStartCommand()");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		L.d("tag", "NoticeService.onDestroy()");
		super.onDestroy();
	}

}
