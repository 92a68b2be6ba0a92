// Stand-in for the location SDK's location result.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;

    /**
     * Only coordinates are carried; the SDK's BDLocation also gives locType, radius and address.
     */
    BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
