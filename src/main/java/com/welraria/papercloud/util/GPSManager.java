package com.welraria.papercloud.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS定位
 * 调用前需已取得定位权限
 */
public class GPSManager {
    private LocationManager mLocationManager;
    private Location mLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLocation = location;
        }
    };

    public GPSManager(Activity activity) {
        mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * GPS是否打开
     */
    public boolean isOpen() {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取位置信息（JSON文本），并监听位置更新（再次调用时替换原来的监听）；还没有定位时经纬度为0
     */
    @SuppressLint("MissingPermission")
    public String getPositionalInformation(Activity activity) throws JSONException {
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, mLocationListener, activity.getMainLooper());
        Location location = mLocation;
        if (location == null) {
            location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        JSONObject jsonObject = new JSONObject();
        if (location != null) {
            jsonObject.put("longitude", location.getLongitude());
            jsonObject.put("latitude", location.getLatitude());
            jsonObject.put("altitude", location.getAltitude());
            jsonObject.put("time", location.getTime());
        } else {
            jsonObject.put("longitude", 0);
            jsonObject.put("latitude", 0);
            jsonObject.put("altitude", 0);
            jsonObject.put("time", 0);
        }
        return jsonObject.toString();
    }

    /**
     * 停止监听位置
     */
    public void mLocationManagerDestory() {
        mLocationManager.removeUpdates(mLocationListener);
    }
}
