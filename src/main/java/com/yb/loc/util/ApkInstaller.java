/*
 * Starts the system installer for a downloaded APK, and copies text to the clipboard with a toast.
 */
package com.yb.loc.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {

    /**
     * Hands a downloaded APK to the system installer through the app's FileProvider.
     */
    public static void install(Context context, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority is the package name plus .fileprovider, so a provider with that authority
        // must be declared. The file must also lie in one of its configured paths, or
        // getUriForFile throws.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile),
                "application/vnd.android.package-archive");
        // NEW_TASK allows starting from a context that is not an activity, and the read grant lets
        // the installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Puts the text on the clipboard and toasts toastText.
     */
    public static void copyToClipboard(Context context, String text, String toastText) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        DialogUtils.showToast(context, toastText);
    }
}
