/*
 * Holds the WeChat app id in one lazily created instance. setAppId replaces the id for every later
 * getAppId, such as the registration in PosterShareHelper.sendImage.
 */
package com.yb.loc.wxapi;

/**
 * The WeChat app id that the SDK calls register. A payment order from the server brings the id
 * that it was made for, and that one is used from then on.
 */
public class WxApiHelper {

    private static WxApiHelper instance = null;

    // Placeholder for the WeChat app id that this build is registered under
    private String appId = "wx0000000000000000";

    public static WxApiHelper getInstance() {
        if (null == instance) {
            instance = new WxApiHelper();
        }
        return instance;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
