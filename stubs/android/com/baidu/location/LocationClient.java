// Stand-in for the location SDK's client: while started it reports the device's last known
// location (from android.location.LocationManager) to its listeners, once at start and then
// every scan span; its "foreground service" is a plain notification posted and cancelled here.
package com.baidu.location;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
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
        // Without a last known fix no listener is called; the SDK instead reports a BDLocation
        // whose locType names the failure.
        if (fix == null) {
            return;
        }
        // The fix is passed on as the device gives it, without the SDK's coordinate conversion
        BDLocation location = new BDLocation(fix.getLatitude(), fix.getLongitude());
        for (BDAbstractLocationListener listener : new ArrayList<BDAbstractLocationListener>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    // GPS first, then network, as far as the permissions allow.
    private Location lastKnownLocation() {
        // Only cached fixes are read and no provider is asked for a new one, so a device without a
        // recent fix never reports; the SDK actively locates after start.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    return fix;
                }
            } catch (SecurityException e) {
                // no location permission
            }
        }
        return null;
    }
}
