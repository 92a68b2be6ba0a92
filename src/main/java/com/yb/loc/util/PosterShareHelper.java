/*
 * Downloads a poster image by URL into the activity's cache directory, decodes it, and sends it as
 * a WeChat image message with a small JPEG thumbnail to the scene the caller picks. The share runs
 * asynchronously: share starts the download, and sendImage runs from its success callback. Nothing
 * is sent if the download fails or the file does not decode.
 */
package com.yb.loc.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.yb.loc.wxapi.WxApiHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Shares a poster image to a WeChat chat or to the moments through the WeChat SDK.
 */
public class PosterShareHelper {

    private Activity activity;

    public PosterShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Downloads the poster, then sends it to the WeChat scene given (chat or moments).
     */
    public void share(final int scene, String posterUrl) {
        RequestParams requestParams = new RequestParams(posterUrl);
        // The file name is fixed, so each share overwrites the previous poster.
        requestParams.setSaveFilePath(new File(activity.getCacheDir(), "share_poster").getAbsolutePath());
        x.http().get(requestParams, new Callback.CommonCallback<File>() {
            @Override
            public void onSuccess(File result) {
                Bitmap poster = BitmapFactory.decodeFile(result.getAbsolutePath());
                if (null != poster) {
                    sendImage(scene, poster);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void sendImage(int scene, Bitmap poster) {
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(poster));
        // The thumbnail is 120 px wide and keeps the poster's aspect ratio in integer math. A
        // 750x1334 poster gives 120*1334/750 = 213 px high.
        Bitmap thumb = Bitmap.createScaledBitmap(poster, 120, 120 * poster.getHeight() / poster.getWidth(), true);
        ByteArrayOutputStream thumbData = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, thumbData);
        message.thumbData = thumbData.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time stamp keeps each request's transaction string distinct.
        req.transaction = "poster" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;

        String appId = WxApiHelper.getInstance().getAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId, false);
        // The app id is registered right before sending, using whatever id WxApiHelper holds at
        // that moment.
        api.registerApp(appId);
        api.sendReq(req);
    }
}
