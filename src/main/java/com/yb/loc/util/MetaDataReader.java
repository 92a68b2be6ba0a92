/*
 * Reads configuration strings: one manifest meta-data value, one key from a JSON asset, or a whole
 * asset as UTF-8 text. The asset readers catch every Throwable and return null, so callers must
 * treat null as missing or unreadable.
 */
package com.yb.loc.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.io.InputStream;

import org.json.JSONObject;

public class MetaDataReader {
    public static String getMetaDataString(Context context, String key){
        String value=null;
        try {
            value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }

    public static String getAssetJsonValue(Context context, String filePath, String key) {
        try {
            InputStream in = context.getAssets().open(filePath);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            JSONObject object = new JSONObject(new String(buffer, "UTF-8"));
            // A missing key returns null instead of throwing; getString turns a non-string value
            // into its text, so {"a":5} gives "5".
            if(object.has(key)){
                return object.getString(key);
            }
        } catch (Throwable t) {
        }
        return null;
    }

    public static String readAssetText(Context context,String fileName){
        String text=null;
        try {
            InputStream in = context.getAssets().open(fileName);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            text = new String(buffer, "UTF-8");
        } catch (Throwable e) {
            text=null;
        }
        return text;
    }
}
