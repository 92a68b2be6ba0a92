// Stand-in for the xUtils HTTP client's callback types: the answer interface that the
// project's requests report to, and the exception passed when a request is cancelled.
package org.xutils.common;

public interface Callback {

    // Receives the outcome of one request: onSuccess, onError or onCancelled, then onFinished.
    interface CommonCallback<T> {

        void onSuccess(T result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        void onFinished();
    }

    // Reported through onCancelled when a request was cancelled.
    class CancelledException extends RuntimeException {
        /**
         * Nothing here ever raises it, since RequestRunner offers no cancel; the xUtils class
         * takes a message string in its constructor.
         */
        private static final long serialVersionUID = 1L;
    }
}
