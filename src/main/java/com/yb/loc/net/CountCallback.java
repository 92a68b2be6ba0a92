/*
 * Single-method listener; the boxed Integer lets a caller pass null.
 */
package com.yb.loc.net;

/**
 * Told a count, e.g. the progress that a check-in gained.
 */
public interface CountCallback {

    void onResult(Integer count);
}
