// Stand-in for the Alipay SDK's payment call. This is a billing stand-in: it never takes
// money and never contacts Alipay. payV2 answers "not paid" (user cancelled, "6001") unless
// a test set the next answer with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "6001";

    // Answer for the next payV2 only; null means unpaid
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    // For tests: the resultStatus that the next payV2 returns, e.g. "9000" for paid.
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeNextResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : UNPAID;
        nextResultStatus = null;
        return status;
    }

    // Returns resultStatus, result and memo; no order is sent anywhere.
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Returns at once; the Alipay SDK's payV2 blocks until its payment screen closes and must
        // run off the main thread.
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", takeNextResultStatus());
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
