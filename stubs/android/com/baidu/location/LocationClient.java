// Stand-in for the location SDK's client: while started it reports the device's last known
// location (from android.location.LocationManager) to its listeners, once at start and then
// every scan span; its "foreground service" is a plain notification posted and cancelled here.
package com.baidu.location;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final int MIN_SCAN_SPAN_MS = 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<BDAbstractLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    // Id of the notification posted by enableLocInForeground, or null
    private Integer foregroundId;

    // One report; schedules the next when the scan span asks for repeats
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            report();
            int span = option.getScanSpan();
            if (started && span >= MIN_SCAN_SPAN_MS) {
                handler.postDelayed(this, span);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    // Posts the notification that the SDK's foreground service would show.
    public void enableLocInForeground(int id, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && notification != null) {
            manager.notify(id, notification);
            foregroundId = id;
        }
    }

    // Leaves foreground mode; removes the notification when asked.
    public void disableLocInForeground(boolean removeNotification) {
        if (foregroundId != null && removeNotification) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(foregroundId);
            }
        }
        foregroundId = null;
    }

    // Starts reporting on the main looper; the first report follows at once.
    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(tick);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(tick);
    }

    public boolean isStarted() {
        return started;
    }

    private void report() {
        Location fix = lastKnownLocation();
        if (fix == null) {
            return;
        }
        BDLocation location = toRequestedType(fix, option.getCoorType());
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    // GPS first, then network, as far as the mode, the GPS flag and the permissions allow.
    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        boolean fine = granted(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarse = fine || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationClientOption.LocationMode mode = option.getLocationMode();
        boolean useGps = fine && option.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving;
        boolean useNetwork = coarse && mode != LocationClientOption.LocationMode.Device_Sensors;
        Location fix = null;
        if (useGps) {
            fix = lastFrom(manager, LocationManager.GPS_PROVIDER);
        }
        if (fix == null && useNetwork) {
            fix = lastFrom(manager, LocationManager.NETWORK_PROVIDER);
        }
        return fix;
    }

    private static Location lastFrom(LocationManager manager, String provider) {
        try {
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            // No such provider on this device
            return null;
        }
    }

    private boolean granted(String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Converts a WGS84 fix to the requested coordinate type ("wgs84", "gcj02" or "bd09ll");
    // any other type is reported unconverted as "wgs84".
    private static BDLocation toRequestedType(Location fix, String coorType) {
        double lat = fix.getLatitude();
        double lng = fix.getLongitude();
        if ("gcj02".equals(coorType)) {
            double[] gcj = wgsToGcj(lat, lng);
            return new BDLocation(gcj[0], gcj[1], fix.getTime(), "gcj02");
        }
        if ("bd09ll".equals(coorType)) {
            double[] gcj = wgsToGcj(lat, lng);
            double[] bd = gcjToBd(gcj[0], gcj[1]);
            return new BDLocation(bd[0], bd[1], fix.getTime(), "bd09ll");
        }
        return new BDLocation(lat, lng, fix.getTime(), "wgs84");
    }

    // Public GCJ-02 offset formula; points outside China are left unchanged.
    private static double[] wgsToGcj(double lat, double lng) {
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[] {lat, lng};
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        double dLat = offsetLat(lng - 105.0, lat - 35.0);
        double dLng = offsetLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[] {lat + dLat, lng + dLng};
    }

    private static double offsetLat(double x, double y) {
        double r = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return r;
    }

    private static double offsetLng(double x, double y) {
        double r = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        r += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        r += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        r += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return r;
    }

    // Public GCJ-02 to BD-09 formula.
    private static double[] gcjToBd(double lat, double lng) {
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new double[] {z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
