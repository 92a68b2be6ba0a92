// Stand-in for the location SDK's listener base class: receives each location that a
// LocationClient reports.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
