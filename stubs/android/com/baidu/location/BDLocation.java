// Stand-in for the location SDK's location result: latitude, longitude, fix time and the
// coordinate type the client was asked for.
package com.baidu.location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final String time;
    private final String coorType;

    BDLocation(double latitude, double longitude, long timeMillis, String coorType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timeMillis));
        this.coorType = coorType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    // Fix time as "yyyy-MM-dd HH:mm:ss", local time.
    public String getTime() {
        return time;
    }

    public String getCoorType() {
        return coorType;
    }
}
