/*
 * Looks up the device's location once and turns it into a "date---latitude---longitude" string, or
 * the placeholder "空" when no suitable provider or cached fix exists. getInstance keeps one shared
 * instance and the Context from the first call only. getLocation stores the LocationManager in the
 * field that the listeners and stopGPSListener later use, so getLocation must run before
 * stopGPSListener. After reading the cached fix, getLocation registers a satellite status listener
 * and one shared location listener for updates every 60 s or 50 m. Their callbacks only log or
 * rebuild a string that nobody receives.
 */
package cn.beldeza.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 获取经纬度
 */
public class GPSInfoProvider {
	static private GPSInfoProvider mGPSInfoProvider = null;
	private static Context context = null;

	private GPSInfoProvider() {
	}

	/**
	 * The Context is captured only when the instance is first created; the con passed on later
	 * calls is ignored.
	 */
	public synchronized static GPSInfoProvider getInstance(Context con) {
		if (mGPSInfoProvider == null) {
			mGPSInfoProvider = new GPSInfoProvider();
			context = con;
		}
		return mGPSInfoProvider;
	}

	LocationManager manager;

	/**
	 * The returned text comes from the last cached fix, not from the updates registered here. A
	 * device with no cached fix gets "空" even though updates start.
	 */
	public String getLocation() {
		manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		List<String> lp = manager.getAllProviders();
		for (String item : lp) {
			Log.i("8023", "可用位置服务：" + item);
		}
		
		// 判断定位方式
		String provider = getProvider(manager);
		// When no enabled provider meets the criteria, this returns "空" before any listener is
		// registered.
		if (provider == null)
			return updateView(null);

		Log.i("gps状态", isOPen(manager) + "");

		Log.i("定位方式 ", getProvider(manager));

		// 获取上次所在的位置
		Location locations = manager.getLastKnownLocation(provider);
		// 卫星状态监听器
		manager.addGpsStatusListener(listenerStatue);
		// 1.位置提供者
		// 2.用户改变位置点的时间差(单位：毫秒)
		// 3.位置之间的距离(单位：米)
		// 4.位置更新监听器
		manager.requestLocationUpdates(provider, 60 * 1000, 50, getListener());

		return updateView(locations);
	}

	/**
	 * 判断GPS是否开启,返回值：1为GPS定位，2为网络定位，0为都未开启
	 */
	public static int isOPen(LocationManager locationManager) {
		// 通过GPS卫星定位，定位级别可以精确到街（通过24颗卫星定位，在室外和空旷的地方定位准确、速度快）
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// 通过WLAN或移动网络(3G/2G)确定的位置（也称作AGPS，辅助GPS定位。主要用于在室内或遮盖物（建筑群或茂密的深林等）密集的地方定位）
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);						
		// GPS takes precedence, so with both GPS and network enabled the result is 1, not 2.
		if (gps) {
			return 1;
		} else if (network) {
			return 2;
		}
		return 0;
	}
	/**
	 * 移除gps监听
	 */
	public void stopGPSListener() {
		manager.removeUpdates(getListener());
		manager.removeGpsStatusListener(listenerStatue);
	}
	private static MyLoactionListener listener = null;

	/**
	 * Lazily creates a single static listener. This lets removeUpdates receive the same object
	 * that requestLocationUpdates registered.
	 */
	private synchronized MyLoactionListener getListener() {
		if (listener == null)
			listener = new MyLoactionListener();
		return listener;
	}

	/**
	 * 获取Location Provider
	 */
	private String getProvider(LocationManager lm) {

		// 构建位置查询条件
		Criteria criteria = new Criteria();
		// 查询精度：高
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// 是否需要海拔信息
		criteria.setAltitudeRequired(false);
		// 功耗要求：中
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		// 设置是否要求速度
		criteria.setSpeedRequired(true);
		// 设置是否允许费用
		criteria.setCostAllowed(false);

		// Passing true limits the choice to providers that are currently enabled. The result can
		// be null, which getLocation checks.
		String provider = lm.getBestProvider(criteria, true);
		return provider;
	}

	/**
	 * Builds the getDate time followed by "---latitude <value>---longtitude <value>", and logs
	 * both the fix time and the current time in milliseconds.
	 */
	private String updateView(Location location) {
		String getLocation = null;
		if (location != null) {
			String latitude = "latitude " + location.getLatitude();
			String longtitude = "longtitude " + location.getLongitude();
			Log.i("定位locations ", location.getTime() + "");
			Log.i("定位locations ", System.currentTimeMillis() + "");

			Log.i("定位locations ", getDate(location.getTime()) + "---"
					+ latitude + "---" + longtitude);

			getLocation = getDate(location.getTime()) + "---" + latitude + "---"
					+ longtitude;

		} else {
			Log.i("定位locations", "空");
			getLocation = "空";
		}
		return getLocation;
	}

	/**
	 * 实现定位信息监听
	 */
	private class MyLoactionListener implements LocationListener {

		// 位置发生变化触发
		@Override
		public void onLocationChanged(Location location) {
			// The string that updateView builds here is discarded, so a new fix only shows up in
			// the log.
			if (location != null) {
				updateView(location);
			}
		}

		// provider的状态在可用、暂时不可用和无服务三个状态转化
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			// GPS状态为可见时
			case LocationProvider.AVAILABLE:
				Log.i("LocationListener", "当前GPS状态为可见状态");
				break;
			// GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				Log.i("LocationListener", "当前GPS状态为服务区外状态");
				break;
			// GPS状态为暂停服务时
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				Log.i("LocationListener", "当前GPS状态为暂停服务状态");
				break;

			}

		}

		// provider被用户开启时触发，如Gps开启
		@Override
		public void onProviderEnabled(String provider) {

			// getLastKnownLocation can return null for a freshly enabled provider, and updateView
			// then yields "空".
			Location location = manager.getLastKnownLocation(provider);
			updateView(location);
		}

		// provider被用户关闭时触发，如Gps关闭
		@Override
		public void onProviderDisabled(String provider) {
			Log.i("*********", "GPS禁用时触发");
			// 当不使用GPS定位时，执行移除定位监听器
			if (manager != null && listenerStatue != null && listener != null) {
				manager.removeUpdates(listener);
				manager.removeGpsStatusListener(listenerStatue);
			}
		}

	}

	/**
	 * 卫星状态变化监听
	 */
	GpsStatus.Listener listenerStatue = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			switch (event) {
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				Log.i("GpsStatus", "第一次定位");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				Log.i("GpsStatus", "卫星状态改变");
				GpsStatus gpsStatus = null;
				// 获取当前状态
				gpsStatus = manager.getGpsStatus(null);
				// 获取卫星颗数的默认最大值
				int maxSatellites = gpsStatus.getMaxSatellites();
				// 创建一个迭代器保存所有卫星
				Iterator<GpsSatellite> iters = gpsStatus.getSatellites()
						.iterator();
				int count = 0;
				// Counts satellites by walking the iterator. The loop stops at the end of the list
				// or once the count passes maxSatellites.
				while (iters.hasNext() && count <= maxSatellites) {
					GpsSatellite gpsSatellite = iters.next();
					count++;
				}
				Log.i("", "搜索到：" + count + "颗卫星");
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				Log.i("GpsStatus", "定位启动");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				Log.i("GpsStatus", "定位结束");
				break;
			}
		}
	};

	public String getDate(long time) {
		// Formats with a 24-hour clock in the device's default time zone, creating a new formatter
		// on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt = new Date(time);
		String sDateTime = sdf.format(dt);
		return sDateTime;
	}
}
