/*
 * Single-method listener for a dialog's answer, which PayHelper checks for "ok".
 */
package com.yb.loc.net;

/**
 * Told what the user chose in a dialog, e.g. "ok".
 */
public interface ConfirmCallback {

    void onConfirm(String result);
}
