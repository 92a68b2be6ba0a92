/*
 * Wraps one shared location client in static state so the app runs either a repeating 60-second
 * location request kept alive by a foreground notification, or a one-shot request, and also posts
 * standalone alert notifications. Both start methods first call destroyLocation, so any earlier
 * client and listener are torn down before a new client is built, given the listener and options,
 * and started. The static notificationManager and the two channel flags are shared by both
 * notification builders, so on API 26+ each channel is created at most once per process.
 * stopLocation only pauses the client, while destroyLocation also leaves foreground mode and nulls
 * the client, after which both are no-ops.
 */
package com.yb.loc.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.mapvr.wxjj.R;
import com.yb.loc.ui.MainActivity;

import java.util.UUID;

public class LocationNotifier {

    /**
     * Listener last registered on locationClient, kept so stopLocation and destroyLocation can
     * unregister it; neither of them clears it.
     */
    public static BDAbstractLocationListener locationListener;

    /**
     * Null before the first start and after destroyLocation; every null check in this class
     * depends on that.
     */
    public static LocationClient locationClient=null;
    public static LocationClientOption locationClientOption = null;

    /**
     * Fetched lazily from whichever Context first needs it, then reused by both notification
     * builders.
     */
    private static NotificationManager notificationManager = null;
    /**
     * Guards creation of the package-name-plus-"001" channel for the whole process, so it resets
     * only when the process restarts.
     */
    private static boolean locationChannelCreated = false;
    /**
     * Fixed id for showNotification, so each new alert replaces the previous one instead of
     * stacking.
     */
    private static int notifyId = 10087;
    private static boolean notifyChannelCreated = false;

    /**
     * Applies high-accuracy options with a 60000 ms scan span, turns on foreground mode with the
     * notification from buildForegroundNotification, then starts; results reach the given
     * listener.
     */
    public static void startLocation(BDAbstractLocationListener listener,Context context){
        destroyLocation();
        // The application context keeps the client from holding on to an Activity passed in.
        locationClient = new LocationClient(context.getApplicationContext());
        locationListener=listener;
        locationClient.registerLocationListener(locationListener);
        locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        locationClientOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        // 60000 ms between requests; startSingleLocation sets 0 here for its single request.
        locationClientOption.setScanSpan(60000);
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setNeedDeviceDirect(false);
        locationClientOption.setLocationNotify(false);
        locationClientOption.setIgnoreKillProcess(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setIsNeedLocationPoiList(false);
        locationClientOption.SetIgnoreCacheException(false);
        locationClientOption.setOpenGps(true);
        locationClientOption.setIsNeedAltitude(false);
        locationClientOption.setOpenAutoNotifyMode(60000,1,1);//60s定位间隔
        if(locationClient!=null){
            locationClient.setLocOption(locationClientOption);
            // Foreground mode takes a notification built before start; its id differs from
            // notifyId, so an alert from showNotification never replaces it.
            locationClient.enableLocInForeground(10086,buildForegroundNotification(context));
            locationClient.stop();
            locationClient.start();
        }
    }

    /**
     * Same options as startLocation, but with scan span 0 and no auto-notify mode or foreground
     * notification.
     */
    public static void startSingleLocation(BDAbstractLocationListener listener,Context context){
        destroyLocation();
        locationClient = new LocationClient(context.getApplicationContext());
        locationListener=listener;
        locationClient.registerLocationListener(locationListener);
        locationClientOption = new LocationClientOption();
        locationClientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置定位模式
        locationClientOption.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度
        locationClientOption.setScanSpan(0);
        locationClientOption.setIsNeedAddress(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setNeedDeviceDirect(false);
        locationClientOption.setLocationNotify(false);
        locationClientOption.setIgnoreKillProcess(true);
        locationClientOption.setIsNeedLocationDescribe(true);
        locationClientOption.setIsNeedLocationPoiList(false);
        locationClientOption.SetIgnoreCacheException(false);
        locationClientOption.setOpenGps(true);
        locationClientOption.setIsNeedAltitude(false);
        if(locationClient!=null){
            locationClient.setLocOption(locationClientOption);
            locationClient.stop();
            locationClient.start();
        }
    }

    /**
     * Keeps the client object and its foreground mode, so a later destroyLocation can still
     * disable foreground mode.
     */
    public static void stopLocation(){
        if(locationClient!=null) {
            if(locationListener!=null) locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
    }

    /**
     * Called by both start methods before building a new client; a second call does nothing
     * because the client is already null.
     */
    public static void destroyLocation(){
        if(locationClient!=null) {
            if(locationListener!=null) locationClient.unRegisterLocationListener(locationListener);
            locationClient.disableLocInForeground(true);
            locationClient.stop();
            locationClient=null;
        }
    }

    /**
     * On API 26+ it first ensures the default-importance "Location" channel exists and binds the
     * builder to it; older versions use the channel-less builder. The title comes from a string
     * resource and the text is empty.
     */
    public static Notification buildForegroundNotification(Context context) {
        Notification.Builder builder = null;
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只有API26及以上的才会执行的代码写在这里面
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // For package a.b the id is a.b001, distinct from the a.b002 alert channel.
            String channelId = context.getPackageName()+"001";
            if(!locationChannelCreated){
                NotificationChannel channel = new NotificationChannel(channelId,"Location",NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.setShowBadge(true);
                notificationManager.createNotificationChannel(channel);
                locationChannelCreated = true;
            }
            builder = new Notification.Builder(context,channelId);
        }else{
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.text_app_running))
                .setContentText("")
                .setWhen(System.currentTimeMillis());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }


    /**
     * 发送通知栏消息
     */

    public static void showNotification(Context ctx,String title, String content) {
        // Posts the alert on the high-importance "002" channel with a bundled sound; a custom
        // layout shows the same title and content, and tapping opens MainActivity.
        Notification.Builder builder = null;
        if(notificationManager==null) {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = ctx.getPackageName()+"002";
            if(!notifyChannelCreated){
                NotificationChannel channel = new NotificationChannel(channelId,"Notify",NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(true);
                channel.setLightColor(Color.BLUE);
                channel.setShowBadge(true);
                // A channel's sound is fixed once the channel exists, so changing this Uri does
                // not reach devices where the channel was already created.
                channel.setSound(Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.notify_sound), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                notificationManager.createNotificationChannel(channel);
                notifyChannelCreated = true;
            }
            builder = new Notification.Builder(ctx,channelId);
        }else{
            builder = new Notification.Builder(ctx);
        }
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        builder.setTicker(content);

        RemoteViews remoteViews = new RemoteViews(ctx.getPackageName(), R.layout.background_notification_remote_view);
        remoteViews.setTextViewText(R.id.notifyTitle, title);
        remoteViews.setTextViewText(R.id.notifyContent, content);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            builder.setCustomContentView(remoteViews);
        }

        Intent intent = new Intent(ctx, MainActivity.class);
        // NEW_TASK lets a non-Activity context start the activity; CLEAR_TASK drops the existing
        // task so MainActivity opens fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.setAction("notify_free");
        // A random request code gives each alert its own PendingIntent instead of one shared entry
        // that FLAG_UPDATE_CURRENT would overwrite.
        builder.setContentIntent(PendingIntent.getActivity(ctx,UUID.randomUUID().hashCode(),intent,PendingIntent.FLAG_UPDATE_CURRENT));



        Notification notification = null;

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        }else{
            notification = builder.getNotification();
        }
        // Set after build so the custom layout and the sound also apply below API N and O, where
        // the builder and channel calls above are skipped.
        notification.contentView = remoteViews;
        notification.sound = Uri.parse("android.resource://" + ctx.getPackageName() + "/" + R.raw.notify_sound);
        notificationManager.notify(notifyId, notification);
    }
}
