/*
 * Bridges Android notifications to the uni-app JavaScript layer: it requests and checks the
 * notification permission, opens the app's notification settings, and posts, cancels and lists
 * notifications. send hands a JSON options object to createNotice. createNotice fills in defaults,
 * builds a tap intent and an optional button broadcast that carry the id and payload as JSON under
 * "obronixNotice", loads images through getImgBitmap, creates the channel on O and above, posts
 * the notification and answers through the callback. The builder and manager live in static fields
 * shared by all instances, and the JS methods read their context from mUniSDKInstance.
 */
package com.obronix.plugin.notice;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;

public class NoticeModule extends UniModule{

    /**
     * Permissions asked for on Android 13 and above; requestPermissions passes this whole array
     * whenever any entry is missing.
     */
    private static final String[] permissions = {
            Manifest.permission.POST_NOTIFICATIONS,
    };

    final int REQUEST_CODE = 11111;

    /**
     * Returns true only for PERMISSION_DENIED, so a granted permission yields false and triggers
     * no request.
     */
    private boolean lacksPermission(Activity context, String permission) {
        int state = ContextCompat.checkSelfPermission(context,permission);
        return state == PackageManager.PERMISSION_DENIED;
    }

    /**
     * Casts the context to Activity, so the instance must be attached to an activity; with a
     * single entry, at most one request is made per call.
     */
    public void requestPermissions() {
        for (String permission : permissions) {
            if (mUniSDKInstance.getContext() != null) {
                Activity activity = (Activity) mUniSDKInstance.getContext();
                if (lacksPermission(activity, permission)) {
                    PermissionControler.requestPermissions(activity, permissions, REQUEST_CODE);
                }
            }
        }
    }

    /**
     * Acts only on API 33 (TIRAMISU) and above, the first level where POST_NOTIFICATIONS is a
     * runtime permission; on older versions the call does nothing. Any exception from the request,
     * such as a failed Activity cast, is swallowed, so JS receives no error.
     */
    @UniJSMethod(uiThread = false)
    public void requestPopup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                requestPermissions();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns {type, msg}: type is true and msg is "authorized" when the system reports
     * notifications enabled for the app, otherwise false and "denied"; with no instance it reports
     * denied instead of throwing.
     */
    @UniJSMethod(uiThread = false)
    public JSONObject determinePermissions(){
        JSONObject result = new JSONObject();
        if(mUniSDKInstance == null){
            result.put("type",false);
            result.put("msg","denied");
            return result;
        }else{
            boolean type = checkNotifyPermission(mUniSDKInstance.getContext());
            result.put("type",type);
            result.put("msg",(type ? "authorized" : "denied"));
            return result;
        }
    }

    @UniJSMethod(uiThread = false)
    public void openSetting(){
        if(mUniSDKInstance == null){
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            String pkg = mUniSDKInstance.getContext().getPackageName();
        // From O the settings screen reads EXTRA_APP_PACKAGE; older screens read the "app_package"
        // and "app_uid" extras instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else {
        intent.putExtra("app_package", pkg);
        intent.putExtra("app_uid", mUniSDKInstance.getContext().getApplicationInfo().uid);
    }
        // Any failure to start the settings activity is swallowed, so JS gets no result either
        // way.
        mUniSDKInstance.getContext().startActivity(intent);
    } catch (Exception e) {
    }
    }

    /**
     * With no instance it returns without invoking the callback, so JS gets no reply at all.
     */
    @UniJSMethod(uiThread = false)
    public void send(JSONObject options,final UniJSCallback callback) {
        if(mUniSDKInstance == null){
            return;
        }else{
            createNotice(options,callback);
        }
    }

    /**
     * Cancels the notification with the id that send returned as noticeId; it also replaces the
     * shared static manager.
     */
    @UniJSMethod(uiThread = false)
    public void delete(int id) {
        mNotificationManager = (NotificationManager) mUniSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(id);
    }

    /**
     * Removes every notification this app has posted.
     */
    @UniJSMethod(uiThread = false)
    public void deleteAll() {
        mNotificationManager = (NotificationManager) mUniSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
    }

    /**
     * Builds a JSON array of this app's active notifications, each object holding noticeId, date,
     * title, content and subText.
     */
    @UniJSMethod(uiThread = false)
    public JSONArray getNoticeList() {
        JSONArray data = new JSONArray();
        NotificationManager manager = (NotificationManager) mUniSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification :manager.getActiveNotifications()){
            Notification n = notification.getNotification();
            // Local-only notifications are left out of the list.
            if (!NotificationCompat.getLocalOnly(n)) {
                // 获取通知配置
                Bundle extras = NotificationCompat.getExtras(n);
                // Post time is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = simpleDateFormat.format(notification.getPostTime());

                JSONObject obj = new JSONObject();
                obj.put("noticeId",notification.getId());
                obj.put("date",date);
                // Reads the platform's title, text and subtext extras keys; a key that is absent
                // puts null into the object.
                obj.put("title",extras.getString("android.title"));
                obj.put("content",extras.getString("android.text"));
                obj.put("subText",extras.getString("android.subText"));
                data.add(obj);
            }
        }
        return data;
    }

    /**
     * Static, so it is shared by all module instances; createNotice replaces it on every post.
     */
    private static NotificationCompat.Builder mBuilder;
    /**
     * Also static, and reassigned by createNotice, delete and deleteAll.
     */
    private static NotificationManager mNotificationManager;
    /**
     * Builds and posts one notification from options, then calls the callback once: with status
     * 200 and the id, payload and channel, or with status 400 and the exception as msg if any step
     * throws. Bad colours and image errors from getImgBitmap take the 400 path.
     */
    public void createNotice(final JSONObject options,final UniJSCallback callback){
        try {
            // The default id is the current time in milliseconds cast to int, which keeps only the
            // low 32 bits and can be negative. A supplied noticeId replaces it, and reusing an id
            // updates the notification already shown instead of adding a new one.
            int id = dateTransformToTimeSp();
            long time = System.currentTimeMillis();
            String channalId = "Default_id";
            String channalName = "Default";
            String title = "";
            String content = "";
            String smallColor = "#000000";
            boolean autoCancel = true;
            boolean ongoing = false;

            // Each key present in options overrides its default; absent keys keep the values set
            // above.
            id = options.containsKey("noticeId") ? options.getIntValue("noticeId") : id;
            channalId = options.containsKey("channalId") ? options.getString("channalId") : channalId;
            channalName = options.containsKey("channalName") ? options.getString("channalName") : channalName;
            title = options.containsKey("title") ? options.getString("title") : title;
            content = options.containsKey("content") ? options.getString("content") : content;
            smallColor = options.containsKey("smallColor") ? options.getString("smallColor") : smallColor;
            autoCancel = options.containsKey("autoCancel") ? options.getBoolean("autoCancel") : autoCancel;
            ongoing = options.containsKey("ongoing") ? options.getBoolean("ongoing") : ongoing;
            boolean showTime = true;
            // noticeTime depends on its type: a Boolean only toggles whether the time is shown, a
            // Long replaces the displayed timestamp, and any other type leaves both defaults in
            // place.
            if(options.containsKey("noticeTime")){
                Object t = options.get("noticeTime");
                if(t instanceof Boolean){
                    showTime = options.getBoolean("noticeTime");
                }else if(t instanceof Long){
                    time = options.getLongValue("noticeTime");
                }
            }

            // Tapping the notification opens the class of the current context. The id and payload
            // travel as a JSON string under "obronixNotice".
            Intent launchIntent = new Intent(mUniSDKInstance.getContext(), mUniSDKInstance.getContext().getClass());
            JSONObject obronixNotice = new JSONObject();
            obronixNotice.put("noticeId", id);
            if(options.containsKey("payload")){
                obronixNotice.put("payload", options.getJSONObject("payload"));
            }

            launchIntent.putExtra("obronixNotice", obronixNotice.toJSONString());

            PendingIntent pi = null;
            // The notification's id is the request code, so each notification keeps its own
            // PendingIntent and payload. Extras are not part of intent matching.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pi = PendingIntent.getActivity(mUniSDKInstance.getContext(), id, launchIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pi = PendingIntent.getActivity(mUniSDKInstance.getContext(), id,
                        launchIntent, PendingIntent.FLAG_ONE_SHOT
                                | PendingIntent.FLAG_IMMUTABLE);
            }

            // The builder is bound to the chosen channel id; on O and above that channel is
            // created further down, before notify runs.
            mBuilder = new NotificationCompat.Builder(mUniSDKInstance.getContext(),channalId);

            // 设置通知栏显示内容
            // 设置通知标题
            mBuilder.setContentTitle(title);
            // 设置通知内容
            mBuilder.setContentText(content);
            // 设置通知小ICON
            mBuilder.setSmallIcon(R.mipmap.pushicon);
            // 设置时间
            mBuilder.setWhen(time);
            mBuilder.setShowWhen(showTime);
            // 设置通知渠道
            mBuilder.setChannelId(channalId);
            // 设置通知栏点击意图
            mBuilder.setContentIntent(pi);
            // Sets the small icon color for platforms that use it (Lollipop and above).
            mBuilder.setColor(Color.parseColor(smallColor));
            // 设置自动取消
            mBuilder.setAutoCancel(autoCancel);
            // 设置正在运行
            mBuilder.setOngoing(ongoing);

            Intent buttonIntent = null;
            PendingIntent buttonPendingIntent = null;

            // badge sets the notification's count number.
            if(options.containsKey("badge")){
                mBuilder.setNumber(options.getIntValue("badge"));
            }

            // A label that is only whitespace counts as empty, so no button is added.
            if(options.containsKey("customButton") && !isStrEmpty(options.getString("customButton"))){
                // The broadcast is limited to this package. NoticeReceiver reads the same
                // "obronixNotice" extra.
                buttonIntent = new Intent("NOTICE_CLICK");
                buttonIntent.setPackage(mUniSDKInstance.getContext().getPackageName());
                buttonIntent.putExtra("obronixNotice", obronixNotice.toJSONString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // A broadcast PendingIntent and an activity PendingIntent are different kinds,
                    // so sharing the request code id with the tap intent does not make them match.
                    buttonPendingIntent = PendingIntent.getBroadcast(mUniSDKInstance.getContext(), id, buttonIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    buttonPendingIntent = PendingIntent.getBroadcast(mUniSDKInstance.getContext(), id,
                            buttonIntent, PendingIntent.FLAG_ONE_SHOT
                                    | PendingIntent.FLAG_IMMUTABLE);
                }

                // Icon 0 adds the action with its label and no icon.
                mBuilder.addAction(0, options.getString("customButton"), buttonPendingIntent);
            }

            // subText is shown only when it is not blank.
            if(options.containsKey("subText") && !isStrEmpty(options.getString("subText"))){
                mBuilder.setSubText(options.getString("subText"));
            }

            // largeIcon takes a path or URL string, which is loaded through getImgBitmap, or true
            // to use the app's own icon; false or any other type leaves no large icon.
            if(options.containsKey("largeIcon")) {
                Object t = options.get("largeIcon");
                if (t instanceof String) {
                    String src = options.getString("largeIcon");
                    if (!isStrEmpty(src))  mBuilder.setLargeIcon(getImgBitmap(src));
                }

                if (t instanceof Boolean) {
                    if(options.getBoolean("largeIcon")) {
                        mBuilder.setLargeIcon(BitmapFactory.decodeResource(mUniSDKInstance.getContext().getResources(), getAppIcon()));
                    }
                }
            }


            // The image may be fetched over the network on the calling thread, which uiThread =
            // false keeps off the UI thread.
            if(options.containsKey("bigPicture") && !isStrEmpty(options.getString("bigPicture"))) {
                Bitmap bitmap = getImgBitmap(options.getString("bigPicture"));
                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                mBuilder.setStyle(bigPictureStyle);
            }

            // setStyle keeps only the last style set, so when both bigPicture and bigText are
            // given, the big text style wins.
            if(options.containsKey("bigText") && !isStrEmpty(options.getString("bigText"))) {
                String text = options.getString("bigText");
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(text);
                mBuilder.setStyle(bigTextStyle);
            }

            mNotificationManager = (NotificationManager) mUniSDKInstance.getContext().getSystemService(Context.NOTIFICATION_SERVICE);

            // import maps 1 to MIN, 2 to LOW and 3 to DEFAULT; a missing key or any other value,
            // for example 0 or 4, gives HIGH.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                int importance = NotificationManager.IMPORTANCE_HIGH;
                if(options.containsKey("import")){
                    int im = options.getIntValue("import");
                    if(im == 1){
                        importance = NotificationManager.IMPORTANCE_MIN;
                    }else if(im == 2){
                        importance = NotificationManager.IMPORTANCE_LOW;
                    }else if(im == 3){
                        importance = NotificationManager.IMPORTANCE_DEFAULT;
                    }
                }

                // The channel is created on every post, using the caller's name and importance for
                // that channel id.
                NotificationChannel channel = new NotificationChannel(channalId,channalName,importance);
                mNotificationManager.createNotificationChannel(channel);
            }

            // Posting with an id that is already shown replaces that notification.
            mNotificationManager.notify(id, mBuilder.build());

            JSONObject res = new JSONObject();
            JSONObject genData = new JSONObject();
            // The result echoes the id actually used, so JS can later pass it to delete.
            genData.put("noticeId",id);
            if(options.containsKey("payload")){
                genData.put("payload", options.getJSONObject("payload"));
            }
            genData.put( "channalId",channalId);
            genData.put( "channalName",channalName);

            res.put("status",200);
            res.put("data",genData);
            res.put("msg","success");
            callback.invoke(res);
        }catch (Exception e){
            JSONObject res = new JSONObject();
            res.put("status",400);
            res.put("data","");
            // msg holds the exception object itself, not a message string.
            res.put("msg",e);
            callback.invoke(res);
        }
    }

    /**
     * True for null, empty or whitespace-only text, for example "  ".
     */
    public static boolean isStrEmpty(String text) {
        if(text == null ||
                text.length() == 0 ||
                text.trim().length() == 0){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Picks a loader from the first characters of the path. "http" (which also covers "https")
     * goes to the network, "static/image" is resolved under the app's "_www" root through
     * rewriteUri, and anything else is opened as a file path. Strings shorter than 4 characters,
     * or ones starting "stat" but not "static/image", give null. File errors are rethrown
     * unchecked, so createNotice turns them into status 400.
     */
    public Bitmap getImgBitmap(String path){
        if(path.length() < 4){
            return null;
        }

        String start = path.substring(0,4);
        switch (start) {
            case "http":
                return decodeUriAsBitmapFromNet(path);
            case "stat":
                if(path.length() < 12){
                    return null;
                }

                start = path.substring(0,12);
                if(start.equals("static/image")){
                    try {
                        // For example, "static/image/a.png" becomes "_www/static/image/a.png"
                        // before it is rewritten to a file URI.
                        Uri uri = mUniSDKInstance.rewriteUri(Uri.parse("_www/" + path),"file");
                        FileInputStream input = new FileInputStream(uri.getPath());
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        return bitmap;
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
            default:
                try {
                    if(!isStrEmpty(path)){
                        FileInputStream input = new FileInputStream(path);
                        Bitmap bitmap = BitmapFactory.decodeStream(input);
                        input.close();
                        return bitmap;
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
        }
        return null;
    }

    /**
     * Opens the URL with HttpURLConnection on the calling thread and decodes the response body. A
     * malformed URL or an I/O failure returns null after printing the stack trace, and data that
     * cannot be decoded also yields null.
     */
    public Bitmap decodeUriAsBitmapFromNet(String imgurl) {
        URL url = null;
        Bitmap bitmap = null;
        try {
            url = new URL(imgurl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns the application icon's resource id from the app's own package info, or 0 if the
     * package lookup fails.
     */
    public int getAppIcon() {
        int icon = 0;
        try {
            PackageManager packageManager = mUniSDKInstance.getContext().getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(mUniSDKInstance.getContext().getPackageName(), 0);
            icon = packageInfo.applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    public static boolean isIntEmpty(int t) {
        return t == 0;
    }

    /**
     * Reflects the app-wide notification switch; determinePermissions relies on it.
     */
    public static boolean checkNotifyPermission(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static int dateTransformToTimeSp() {
        return (int)System.currentTimeMillis();
    }
}
