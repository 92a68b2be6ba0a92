package com.yb.loc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.yb.loc.net.ApiClient;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StubBackend;

/**
 * Runs the app against the stub backend on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected StubBackend backend;

    @Before
    public void pointAtBackend() {
        app = RuntimeEnvironment.getApplication();
        backend = StubBackend.start();
        backend.reset();
        ApiClient apiClient = ApiClient.getInstance(app);
        apiClient.baseUrl = backend.url();
        apiClient.mapbdBaseUrl = backend.url();
        apiClient.jp1BaseUrl = backend.url();
    }

    /** Runs the main looper, where the answers arrive, until the condition holds. */
    protected void await(Callable<Boolean> condition) throws Exception {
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

    /** The first view of the type in the tree under root. */
    protected static <T extends View> T find(View root, Class<T> type) {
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
}
