// Stand-in for the xUtils entry point: x.http() hands out the shared HTTP client.
package org.xutils;

import org.xutils.http.RequestRunner;

public final class x {

    private static final RequestRunner HTTP = new RequestRunner();

    private x() {
    }

    // The shared HTTP client.
    public static RequestRunner http() {
        // No init step is needed here; xUtils requires x.Ext.init before use.
        return HTTP;
    }
}
