// Stand-in for the location SDK's request options: the client uses the scan span and the
// coordinate type; the other options mean nothing to the stand-in and are accepted as they come.
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * Only this value exists; the SDK's LocationMode also has Battery_Saving and
         * Device_Sensors.
         */
        Hight_Accuracy
    }

    private String coorType = "gcj02";
    private int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public String getCoorType() {
        return coorType;
    }

    // Interval between reports in ms; below 1000 means a single report.
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }

    public void setIsNeedAltitude(boolean isNeedAltitude) {
    }

    /**
     * Ignored, so reports follow the scan span only.
     */
    public void setOpenAutoNotifyMode(int minTimeInterval, int minDistance, int locSensitivity) {
    }
}
