// Stand-in for the xUtils entry point: x.d() hands out the shared HTTP client.
package org.xutils;

import org.xutils.d.RequestRunner;

public final class x {

    private static final RequestRunner HTTP = new RequestRunner();

    private x() {
    }

    // The shared HTTP client.
    public static RequestRunner d() {
        return HTTP;
    }
}
