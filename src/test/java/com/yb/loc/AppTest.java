/*
 * Base for Robolectric tests that drive the real app against a local stub backend. Before each
 * test it clears the ApiClient and UserManager singletons, initialises UserManager again, starts
 * the backend and points every ApiClient base URL at it. Tests then make calls and use await to
 * pump the main looper until each answer has been handled. The helpers find views and texts,
 * inspect dialogs and started intents, fake pull gestures, and script login, VIP payment and
 * channel settings through the same API calls the app makes.
 */
package com.yb.loc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yb.loc.net.ApiClient;
import com.yb.loc.net.UserManager;
import com.yb.loc.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.StubBackend;

/**
 * Runs the app against the stub backend on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected StubBackend backend;

    @Before
    public void pointAtBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // each test runs as a new process would: no singleton is left from another test
        for (Class<?> type : new Class<?>[]{ApiClient.class, UserManager.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        UserManager.getInstance().init(app);
        backend = StubBackend.start();
        backend.reset();
        ApiClient apiClient = ApiClient.getInstance(app);
        // All three base URLs point at the same stub, so requests through any of them reach it.
        apiClient.baseUrl = backend.url();
        apiClient.mapbdBaseUrl = backend.url();
        apiClient.googleMapBaseUrl = backend.url();
    }

    /** Runs the main looper, where the answers arrive, until the condition holds. */
    protected void await(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 seconds. The condition is checked after each idle, and the 10 ms sleep
        // lets background request threads post their answers.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The Host header of the last request to each path of a serverAnswering server. */
    protected static final java.util.Map<String, String> hostsAsked = new java.util.concurrent.ConcurrentHashMap<String, String>();

    /** A server of the test's own that answers every request with the text, for answers that the stub never gives. */
    protected static String serverAnswering(final String text) throws Exception {
        // Port 0 lets the system choose a free port, and the returned URL carries that port.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Keyed by path, so a later request to the same path overwrites the earlier Host
            // value.
            hostsAsked.put(exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Host"));
            // The length header is the byte count of the UTF-8 text, not its character count: a
            // three-character Chinese reply is 9 bytes.
            byte[] body = text.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The first view of the type in the tree under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
        // Searches depth-first and checks a node before its children, so a matching root is
        // returned as it is; returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (null != found) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the TextViews under root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        // Subclasses such as Button and EditText count as TextViews, and the texts come in
        // depth-first order.
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static boolean progressShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a ProgressDialog that is still showing counts, since dismissed dialogs stay in
            // the shown list.
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest started intent not yet read, or null if there is none.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** A drag from one end of a pull-to-refresh view past its threshold, and the release. */
    protected static void pull(View view, boolean fromTop) {
        float x = view.getWidth() / 2f;
        // The drag starts 20 px inside the chosen edge and travels 600 px inward in 10 moves, 10
        // ms apart, releasing at 120 ms. On a 1000 px view pulled from the bottom, the finger goes
        // from 980 to 380 and passes 680 at the fifth move.
        float from = fromTop ? 20 : view.getHeight() - 20;
        float to = fromTop ? from + 600 : from - 600;
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, from, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * step / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Loads the server's settings for a channel of a tier plan (the manifest names the channel). */
    protected void useTierChannel(final String channel) throws Exception {
        // Assumes the manifest already has a meta-data bundle, and changes the CHANNEL value in
        // place before the settings are requested.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("CHANNEL", channel);
        loadSettings();
        // the stub's pp names the channel
        await(() -> UserManager.getInstance().getServiceUrl().endsWith(channel));
    }

    protected void loadSettings() throws Exception {
        UserManager.getInstance().loadSettings();
        // A non-empty announcement marks that the settings answer has been applied.
        await(() -> !UserManager.getInstance().getAnnouncement().isEmpty());
    }

    /** Logs a phone user in the way LoginActivity does, and returns its uid. */
    protected String login() throws Exception {
        final String phone = "13800001234";
        final JSONObject[] answer = new JSONObject[1];
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("phone", phone);
        // No callback is passed here. The code is read from the backend instead, and the next line
        // waits until the backend holds one for this phone.
        ApiClient.getInstance(app).sendCode(params, null);
        await(() -> null != backend.codeFor(phone));
        params.put("code", backend.codeFor(phone));
        params.put("channel", "official");
        ApiClient.getInstance(app).checkCode(params, new Answer(answer));
        await(() -> null != answer[0]);
        // Stores the uid, username and picurl fields the way the app stores a login; getString
        // throws if any of them is missing.
        UserManager.getInstance().setUserId(answer[0].getString("uid"));
        UserManager.getInstance().setUsername(answer[0].getString("username"));
        UserManager.getInstance().setAvatarUrl(answer[0].getString("picurl"));
        return answer[0].getString("uid");
    }

    /** Logs in, pays a month through the server and lets the mine tab read the VIP state. */
    protected String loginAsVip() throws Exception {
        String uid = login();
        final JSONObject[] answer = new JSONObject[1];
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("uid", uid);
        params.put("os", "android");
        params.put("tt", "1");
        params.put("mm", "30");
        ApiClient.getInstance(app).requestAppPay(params, new Answer(answer));
        await(() -> null != answer[0]);
        // The backend's last order is then marked paid directly, with no payment made in the
        // client.
        backend.markPaid(backend.lastOrder().getString("id"));
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class).putExtra("tab", "mine")).setup();
        // Waits up to 10 seconds, after the mine tab is shown, for isVip to become true.
        await(() -> UserManager.getInstance().isVip());
        return uid;
    }

    /** Keeps the answer of an ApiClient call. */
    protected static class Answer implements com.yb.loc.net.RequestCallback {
        /**
         * A one-element array, so a lambda passed to await can see the answer once it is set.
         */
        private final JSONObject[] answer;

        public Answer(JSONObject[] answer) {
            this.answer = answer;
        }

        @Override
        public void onSuccess(String result) {
            // A body that is not JSON, or an error answer, throws IllegalStateException on the
            // looper, and that fails the running test.
            try {
                answer[0] = new JSONObject(result);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            throw new IllegalStateException(ex);
        }

        @Override
        public void onCancel(org.xutils.common.Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    }
}
