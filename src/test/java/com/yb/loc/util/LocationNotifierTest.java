/*
 * Robolectric tests for LocationNotifier's static location client and its notifications. giveFix
 * grants fine location and feeds a GPS fix to the shadow LocationManager, and listener records
 * every report into reports. The repeating test follows the required order of startLocation,
 * stopLocation and destroyLocation, checking the client, its options and the running notice at
 * each step. The other tests cover single location and the notice that opens the main screen.
 */
package com.yb.loc.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.mapvr.wxjj.R;
import com.yb.loc.AppTest;
import com.yb.loc.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LocationNotifierTest extends AppTest {

    private final List<BDLocation> reports = new ArrayList<BDLocation>();

    private final BDAbstractLocationListener listener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every report is kept so the tests can count how many arrived over a span of virtual
            // time.
            reports.add(location);
        }
    };

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void giveFix() {
        // Without the permission and a simulated fix the client would have no location to report.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    @Test
    public void repeatingLocationRunsWithItsNoticeUntilStoppedAndDestroyed() {
        giveFix();

        LocationNotifier.startLocation(listener, app);
        assertTrue(LocationNotifier.locationClient.isStarted());
        // Reports repeat every 60000 ms, in bd09ll coordinates.
        assertEquals(60000, LocationNotifier.locationClient.getLocOption().getScanSpan());
        assertEquals("bd09ll", LocationNotifier.locationClient.getLocOption().getCoorType());
        // Starting the repeating location also posts the running notice under id 10086.
        Notification notice = shadowOf(notifications()).getNotification(10086);
        assertEquals(app.getString(R.string.text_app_running), shadowOf(notice).getContentTitle().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 seconds of virtual time there are 2 reports: one at start and one after a
        // single scan span.
        assertEquals(2, reports.size());

        LocationNotifier.stopLocation();
        assertFalse(LocationNotifier.locationClient.isStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After stopping, another 60 seconds adds no reports, so the count stays at 2.
        assertEquals(2, reports.size());

        LocationNotifier.destroyLocation();
        // Destroying the client clears the static field and cancels the 10086 notice.
        assertNull(LocationNotifier.locationClient);
        assertNull(shadowOf(notifications()).getNotification(10086));
    }

    @Test
    public void singleLocationReportsOnce() {
        giveFix();
        LocationNotifier.startSingleLocation(listener, app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // A single request reports once, even after 120 seconds, which covers two spans.
        assertEquals(1, reports.size());
        // The 0.1 tolerance leaves room for the reported coordinates to differ slightly from the
        // raw GPS fix.
        assertEquals(39.9, reports.get(0).getLatitude(), 0.1);
    }

    @Test
    public void aNoticeOpensTheMainScreenWithNotifyFree() {
        LocationNotifier.showNotification(app, "免费领会员", "今日打卡还未完成");
        // This notice uses id 10087, separate from the running notice, so both can show at once.
        Notification notice = shadowOf(notifications()).getNotification(10087);
        assertEquals("免费领会员", shadowOf(notice).getContentTitle().toString());
        Intent open = shadowOf(notice.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The notice's pending intent opens MainActivity with the notify_free action.
        assertEquals("notify_free", open.getAction());
    }
}
