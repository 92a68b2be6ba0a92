/*
 * Drives ApiClient's settings, device-id, phone-login and usage-event requests directly against
 * the test backend, and checks the JSON each one answers. Every request goes through call, which
 * builds the parameter map from alternating keys and values, sends it with the shared ApiClient
 * instance and waits until the Answer callback fills a one-element array. Tests that need a user
 * call login() first. The device-id uploads are then checked on the backend's side rather than
 * from the reply.
 */
package com.yb.loc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yb.loc.AppTest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/**
 * The calls that no screen makes, and the usage events.
 */
public class ApiClientTest extends AppTest {

    /**
     * Gives every ApiClient method, whatever its parameters, one shape so that call can drive them
     * all; methods that take no map simply ignore p.
     */
    private interface Call {
        void send(ApiClient api, Map<String, String> params, RequestCallback callback);
    }

    /**
     * keyValues must have an even length, since an odd count makes keyValues[i + 1] throw
     * ArrayIndexOutOfBoundsException. A repeated key keeps its last value: ("a", "1", "a", "2")
     * sends a=2.
     */
    private JSONObject call(Call call, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // A one-element array lets the callback hand back its result, because the lambda in await
        // can only read effectively final locals.
        final JSONObject[] answer = new JSONObject[1];
        call.send(ApiClient.getInstance(app), params, new Answer(answer));
        // The answer arrives on the callback, so it is read only after await sees it stored.
        await(() -> null != answer[0]);
        return answer[0];
    }

    @Test
    public void theSettingsCallsAnswerWhatTheAppIsConfiguredFor() throws Exception {
        String[] appInfo = {"pkg", "com.mapvr.wxjj", "v", "110", "channel", "huawei", "os", "android"};
        assertTrue(call((api, p, c) -> api.authApp(p, c), "channel", "official").getString("t_code").startsWith("T"));
        // An empty channel is refused with r = -1 instead of getting a t_code.
        assertEquals(-1, call((api, p, c) -> api.authApp(p, c), "channel", "").getInt("r"));
        // the auth header is the manifest's APP_SI
        assertEquals("sk-wxjj-3f9a61c2d7", call((api, p, c) -> api.fetchSignInfo(c)).getString("key"));
        JSONObject channel = call((api, p, c) -> api.fetchChannelInfo(c));
        assertEquals(3, channel.getJSONArray("list").length());
        assertEquals(2, channel.getInt("tt"));
        JSONObject tier = call((api, p, c) -> api.fetchPackageInfo(p, c), appInfo);
        assertEquals(200, tier.getInt("tier"));
        assertEquals("pp200-huawei", tier.getString("pp"));
        assertEquals(1, call((api, p, c) -> api.fetchTsInfo(p, c), appInfo).getInt("fve"));
    }

    @Test
    public void theDeviceIdsAndThePhoneLoginReachTheServer() throws Exception {
        String uid = login();
        call((api, p, c) -> api.uploadGetuiCid(p, c), "uid", uid, "cid", "cid-1");
        call((api, p, c) -> api.uploadImei(p, c), "uid", uid, "imei", "860000000000001");
        call((api, p, c) -> api.uploadOaid(p, c), "uid", uid, "oaid", "oaid-1");
        call((api, p, c) -> api.uploadMac(p, c), "uid", uid, "mac", "02:00:00:00:00:01");
        assertEquals("cid-1", backend.deviceId(uid, "cid"));
        assertEquals("860000000000001", backend.deviceId(uid, "imei"));
        assertEquals("oaid-1", backend.deviceId(uid, "oaid"));
        assertEquals("02:00:00:00:00:01", backend.deviceId(uid, "mac"));
        // A uid the backend does not know is refused with r = -1, and nothing is stored for it.
        assertEquals(-1, call((api, p, c) -> api.uploadImei(p, c), "uid", "nobody", "imei", "1").getInt("r"));

        // the phone of login() is known: the same user
        assertEquals(uid, call((api, p, c) -> api.phoneLogin(p, c), "phone", "13800001234", "channel", "official").getString("uid"));
    }

    @Test
    public void aUsageEventReachesTheServerWithTheUserItsTagAndItsText() throws Exception {
        final String uid = login();
        UserManager.getInstance().reportFeedback("about_us_back_click", "点击了关于我们的返回按钮");
        // reportFeedback returns before the event is delivered, so the test waits until the
        // backend has recorded one before reading it.
        await(() -> !backend.events().isEmpty());
        JSONObject event = backend.events().get(0);
        assertEquals(uid, event.getString("uid"));
        assertEquals("about_us_back_click", event.getString("type"));
        assertEquals("点击了关于我们的返回按钮", event.getString("content"));
    }
}
