/*
 * Returns the device manufacturer, model and Android release string straight from
 * android.os.Build.
 */
package com.yb.loc.util;

import android.os.Build;

/**
 * The device details that the map services are sent.
 */
public class DeviceInfo {

    public static String getDeviceType() {
        return Build.MANUFACTURER;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
