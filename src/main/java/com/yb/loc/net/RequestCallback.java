/*
 * Listener for one request's outcome; UserManager and LoginActivity implement it with empty error,
 * cancel and finish handlers.
 */
package com.yb.loc.net;

import org.xutils.common.Callback;

/**
 * Answer of an ApiClient call. onSuccess or onError comes first; onFinished is called last, once the
 * request has ended either way.
 */
public interface RequestCallback {

    void onSuccess(String result);

    void onError(Throwable ex, boolean isOnCallback);

    void onCancel(Callback.CancelledException cex);

    void onFinished();
}
