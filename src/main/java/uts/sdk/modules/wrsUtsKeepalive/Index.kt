/*
 * Builds Android notifications and notification channels from UTS JSON option objects, so that a
 * service can go to the foreground with them, and adds two keepalive helpers. A service passes its
 * start intent to startServiceNotification, which reads the "params" string extra and parses it.
 * getNotificationAndCreateChannel then creates the channel before getNotification assembles the
 * notification. getNotification draws on getBitmap, getIconId, getNotificationStyle and
 * getPendingIntent/getIntent for individual options, and startForeground is finally called with
 * the "identifier" value. Each builder fetches the app context from UTSAndroid and returns null,
 * or does nothing, when that context is absent. getWhiteListIntent picks a brand-specific settings
 * screen, and isServiceRunning checks for a service by class name.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString_number_nullable

import java.io.BufferedInputStream
import java.net.HttpURLConnection
import java.net.URL

fun getBitmap(reassignedUrl:String):Bitmap?{
    var bm:Bitmap? = null;
    if(reassignedUrl.startsWith("http")){
        var urlConnection:HttpURLConnection? = null;
        try{
            var url = URL(reassignedUrl);
            urlConnection = url.openConnection() as HttpURLConnection;
            var length = urlConnection.contentLength;
            urlConnection.connect();
            var inputStream = urlConnection.inputStream;
            // the content length is unknown (-1) for chunked responses, so fall back to the default buffer size
            var bufferedInputStream = if (length > 0) BufferedInputStream(inputStream, length) else BufferedInputStream(inputStream);
            // use closes the buffered stream, and with it the connection's, even when decoding throws
            bufferedInputStream.use { bm = BitmapFactory.decodeStream(it) };
        }catch(e:Exception){
            
        }finally{
            // Runs whether or not decoding succeeded, so the connection is released on every path,
            // including the swallowed exception.
            urlConnection?.disconnect();
        }
    }else{
        var u =reassignedUrl;
         if(u.startsWith("file://")){
            // 本地文件
            u = u.substring(7)
         }
        bm = BitmapFactory.decodeFile(u);
    }
    
    return bm;
}
/**
 * The channel is created first because, on Android 8 and later, a notification needs an existing
 * channel. The channel can still be created when there is no "notification" key, even though null
 * is returned.
 */
fun getNotificationAndCreateChannel(params:UTSJSONObject):Notification?{
    val appContext = UTSAndroid.getAppContext();
    if(appContext != null){
        if(params.get("channel") != null){
            createChannel(params.get("channel") as UTSJSONObject);
        }
        if(params.get("notification") != null){
            return getNotification(params.get("notification") as UTSJSONObject);
        }
    }
    return null;
}
/**
 * Every key is optional and applied only when present. Numeric options pass through
 * toString_number_nullable and toInt, so they must be integer-valued: "1.5" or a non-numeric
 * string makes toInt throw NumberFormatException. Boolean and String options are cast directly,
 * and a value of the wrong type throws ClassCastException. Without an app context the method
 * returns null.
 */
fun getNotification(params:UTSJSONObject):Notification?{
    val appContext = UTSAndroid.getAppContext();
    if(appContext != null){
        // The channel id should name a channel created by createChannel, either earlier or in the
        // same call.
        val builder = NotificationCompat.Builder(appContext,"" + toString_number_nullable(params.get("channelId"), 10));
        if(params.get("visibility") != null){
            builder.setVisibility(("" + toString_number_nullable(params.get("visibility"), 10)).toInt());
        }
        
        if(params.get("smallIcon") != null){
            var data = params.get("smallIcon") as UTSJSONObject;
            if(data.get("type") != null){
                // Only the "resource" type sets an icon. getIdentifier looks up "name" under
                // "defType" in the app's own package and returns 0 when nothing matches.
                if(("" + toString_number_nullable(data.get("type"), 10)).equals("resource")){
                    builder.setSmallIcon(appContext.resources.getIdentifier((data.get("name") as String),(data.get("defType") as String),appContext.packageName));
                }
            }
        }
        if(params.get("progress") != null){
            var data = params.get("progress") as UTSJSONObject;
            // All three progress fields are required once "progress" is present: a missing max or
            // progress fails toInt, and a missing or non-Boolean indeterminate fails the cast.
            var max = ("" + toString_number_nullable(data.get("max"), 10)).toInt();
            var progress = ("" + toString_number_nullable(data.get("progress"), 10)).toInt();
            var indeterminate = data.get("indeterminate") as Boolean;
            builder.setProgress(max,progress,indeterminate);
        }
        if(params.get("autoCancel") != null){
            builder.setAutoCancel(params.get("autoCancel") as Boolean);
        }
        if(params.get("priority") != null){
            builder.setPriority(("" + toString_number_nullable(params.get("priority"), 10)).toInt());
        }
        if(params.get("contentTitle") != null){
            builder.setContentTitle("" + toString_number_nullable(params.get("contentTitle"), 10));
        }
        if(params.get("contentText") != null){
            builder.setContentText("" + toString_number_nullable(params.get("contentText"), 10));
        }
        if(params.get("largeIcon") != null){
            // The large icon may be a URL or a local path, as getBitmap accepts. When loading
            // fails, the icon is left out instead of being set to null.
            var v = getBitmap("" + toString_number_nullable(params.get("largeIcon"), 10))
            if(v != null){
                builder.setLargeIcon(v);
            }
            
        }
        
        if(params.get("color") != null){
            // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or a named colour, and
            // throws IllegalArgumentException for anything else.
            builder.setColor(Color.parseColor("" + toString_number_nullable(params.get("color"), 10)));
        }
        // Each action entry needs an icon, action, title, requestCode and flags. An entry missing
        // any of these is skipped without error, and the remaining entries are still added.
        if(params.get("actions") != null){
            var data = params.get("actions") as UTSArray<UTSJSONObject>;
            for (item in data){
                var action = item.get("action");
                var title = item.get("title");
                var requestCode = item.get("requestCode");
                var flags = item.get("flags");
                var icon = getIconId(item,"icon");
                if(icon != null && action != null && title != null && requestCode != null && flags != null){
                    var intent = Intent();
                    if(item.get("extra") != null){
                        (item.get("extra") as UTSJSONObject).toMap().forEach(fun(o, key){
                            if(UTSAndroid.`typeof`(o) == "string"){
                                intent.putExtra(key,o as String);
                            }else if(UTSAndroid.`typeof`(o) == "Int"){
                                intent.putExtra(key,o as Int);
                            }else if(UTSAndroid.`typeof`(o) == "Double"){
                                intent.putExtra(key,o as Double);
                            }else if(UTSAndroid.`typeof`(o) == "Float"){
                                intent.putExtra(key,o as Float);
                            }else{
                                intent.putExtra(key,"" + toString_number_nullable(o, 10));
                            }
                            
                        });
                    }
                    intent.setAction("" + toString_number_nullable(action, 10));
                    // The flags value is passed unchanged, so on Android 12 and later it must
                    // include FLAG_IMMUTABLE or FLAG_MUTABLE, or PendingIntent creation throws.
                    // Giving actions different requestCodes keeps two actions whose intents differ
                    // only in extras from sharing one PendingIntent.
                    val pintent = PendingIntent.getBroadcast(appContext,("" + toString_number_nullable(requestCode, 10)).toInt(),intent,("" + toString_number_nullable(flags, 10)).toInt());
                    // The title must be a String, or the cast throws ClassCastException.
                    builder.addAction(icon,title as String,pintent);
                }
            }
        }
        
        if(params.get("style") != null){
            var style = getNotificationStyle(params.get("style") as UTSJSONObject);
            if(style != null){
                builder.setStyle(style);
            }
        }
        
        if(params.get("contentIntent") != null){
            var pintent = getPendingIntent(params.get("contentIntent") as UTSJSONObject);
            if(pintent != null){
                builder.setContentIntent(pintent);
            }
        }
        
        // The layout is looked up by name among "layout" resources. One RemoteViews object serves
        // as both the collapsed and the expanded view, so every setter below changes both.
        if(params.get("customContentView") != null){
            var data = params.get("customContentView") as UTSJSONObject;
            if(data.get("id") != null){
                var id= data.get("id");
                var view = RemoteViews(appContext.packageName,appContext.resources.getIdentifier((id as String),"layout",appContext.packageName));
                builder.setCustomBigContentView(view);
                builder.setCustomContentView(view);
                if(data.get("datas") != null){
                    var datas = data.get("datas") as UTSArray<UTSJSONObject>;
                    for (item in datas){
                        var settingType = item.get("settingType");
                        var id = item.get("id");

                        if(settingType != null && id != null){
                            var vId = appContext.resources.getIdentifier((id as String),"id",appContext.packageName);
                            // Entries whose settingType matches none of the branches fall through
                            // the when and are ignored, as are entries without a settingType or
                            // id.
                            when(settingType as String){
                                "setProgressBar"->{
                                    var max = item.get("max");
                                    var progress = item.get("progress");
                                    var indeterminate = item.get("indeterminate");
                                    if(max != null && progress != null && indeterminate != null){
                                        // A progress bar is updated only when max, progress and
                                        // indeterminate are all present. max and progress must be
                                        // integer-valued.
                                        view.setProgressBar(vId,("" + toString_number_nullable(max, 10)).toInt(),("" + toString_number_nullable(progress, 10)).toInt(),indeterminate as Boolean)
                                    }

                                }
                                "setTextViewText"->{
                                    var text = item.get("text");
                                    if(text != null){
                                        view.setTextViewText(vId,text as String);
                                    } 
                                }
                                "setTextColor"->{
                                    var color = item.get("color");
                                    if(color != null){
                                        // The colour string must be in a form Color.parseColor
                                        // accepts, and the text value above must be a String, or
                                        // the casts throw.
                                        view.setTextColor(vId,Color.parseColor((color as String)));
                                    }
                                }
                                "setImageViewBitmap"->{
                                    var url = item.get("url");
                                    if(url != null){
                                        var v = getBitmap((url as String));
                                        if(v != null){
                                            view.setImageViewBitmap(vId,v);
                                        }
                                        
                                    }
                                } 
                                "setOnClickPendingIntent"->{
                                    // The click handler is attached only when the entry also has
                                    // an icon and a title, although only action, requestCode and
                                    // flags feed into the broadcast.
                                    var action = item.get("action");
                                    var title = item.get("title");
                                    var requestCode = item.get("requestCode");
                                    var flags = item.get("flags");
                                    var icon = getIconId(item,"icon");
                                    if(icon != null && action != null && title != null && requestCode != null && flags != null){
                                        var intent = Intent();
                                        intent.setAction((action as String));
                                        view.setOnClickPendingIntent(vId,PendingIntent.getBroadcast(appContext,("" + toString_number_nullable(requestCode, 10)).toInt(),intent,("" + toString_number_nullable(flags, 10)).toInt()));
                                        
                                    }
                                }      
                            }
                            
                        }
                        
                    }
                }

            }
        }
        
        
        // Setting "flags" after build replaces every flag the builder set rather than adding to
        // them. For example, the FLAG_AUTO_CANCEL bit that autoCancel sets is lost unless it is
        // included in the given value.
        val n = builder.build();
        if(params.get("flags") != null){
            
            n.flags = ("" + toString_number_nullable(params.get("flags"), 10)).toInt();
        }

        return n;
    }
    return null;
}
/**
 * bigText takes precedence when both keys are given. Returns null when neither is present, and
 * getNotification then leaves the style unset.
 */
fun getNotificationStyle(params:UTSJSONObject):NotificationCompat.Style?{
    // The same options as the notification plugin's: bigText, or bigPicture as a URL or a path.
    if(params.get("bigText") != null){
        return NotificationCompat.BigTextStyle().bigText("" + toString_number_nullable(params.get("bigText"), 10));
    }
    if(params.get("bigPicture") != null){
        // When the picture cannot be loaded, getBitmap yields null and the style is built with no
        // picture.
        return NotificationCompat.BigPictureStyle().bigPicture(getBitmap("" + toString_number_nullable(params.get("bigPicture"), 10)));
    }
    return null;
}
/**
 * Returns null when there is no app context or no "intent" object, and getNotification then sets
 * no content intent.
 */
fun getPendingIntent(params:UTSJSONObject):PendingIntent?{
    val appContext = UTSAndroid.getAppContext();
    if(appContext != null){
        if(params.get("intent") != null){
            // Every content intent shares request code 188. When a later intent matches an earlier
            // one by action, data, categories and component, Android returns the existing
            // PendingIntent, and FLAG_UPDATE_CURRENT puts the later extras in it.
            return PendingIntent.getActivity(appContext,188,getIntent((params.get("intent") as UTSJSONObject)),PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
    return null;
}
/**
 * Starts from the launch intent of "pkg" when one is given, then applies flags, action,
 * categories, data, an explicit class and extras in that order. A className set later overrides
 * the component of the launch intent.
 */
fun getIntent(params:UTSJSONObject):Intent{
    var intent:Intent?= null;
    if(params.get("pkg") != null){
        if(UTSAndroid.getAppContext() != null){
            intent = UTSAndroid.getAppContext()!!.packageManager.getLaunchIntentForPackage("" + toString_number_nullable(params.get("pkg"), 10));
        }
    }
    // getLaunchIntentForPackage returns null for a package that is not installed or has no
    // launcher activity, so a blank Intent is used instead.
    if(intent == null)intent = Intent();
    if(params.get("flags") != null){
        intent.addFlags(("" + toString_number_nullable(params.get("flags"), 10)).toInt());
    }
    if(params.get("action") != null){
        intent.setAction("" + toString_number_nullable(params.get("action"), 10));
    }
    if(params.get("categorys") != null){
        // The key is read as "categorys", and every element must be a String.
        var categorys = params.get("categorys") as UTSArray<String>;
        for (item in categorys){
            intent.addCategory(item);
        }
    }
    if(params.get("data") != null){
        intent.setData(Uri.parse("" + toString_number_nullable(params.get("data"), 10)));
    }
    if(params.get("className") != null){
        var clsName = params.get("className") as UTSJSONObject;
        // The target package defaults to this app's package, and "packageName" inside className
        // overrides it. No class is set unless className itself is given.
        var pkgName = "";
        if(UTSAndroid.getAppContext() != null){
            pkgName = UTSAndroid.getAppContext()!!.packageName;
        }
        if(clsName.get("packageName") != null){
            pkgName = "" + toString_number_nullable(clsName.get("packageName"), 10);
        }
        if(clsName.get("className") != null){

            intent.setClassName(pkgName,"" + toString_number_nullable(clsName.get("className"), 10))
        }
    }
    if(params.get("extra") != null){
        (params.get("extra") as UTSJSONObject).toMap().forEach(fun(o, key){
            if(UTSAndroid.`typeof`(o) == "string"){
                intent.putExtra(key,o as String);
            }else if(UTSAndroid.`typeof`(o) == "Int"){
                intent.putExtra(key,o as Int);
            }else if(UTSAndroid.`typeof`(o) == "Double"){
                intent.putExtra(key,o as Double);
            }else if(UTSAndroid.`typeof`(o) == "Float"){
                intent.putExtra(key,o as Float);
            }else{
                intent.putExtra(key,"" + toString_number_nullable(o, 10));
            }
            
        });
    }
    return intent;
}
/**
 * Does nothing below Android 8 or without a "channelId". An existing channel is left as it is, so
 * a later call with a new name, importance or description does not change it.
 */
fun createChannel(params:UTSJSONObject){
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
        val appContext = UTSAndroid.getAppContext();
        if(appContext != null){
            val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;
            if(params.get("channelId") != null){
                val id = "" + toString_number_nullable(params.get("channelId"), 10);
                if(notificationManager.getNotificationChannel(id) == null){
                    // Importance defaults to IMPORTANCE_HIGH when the caller gives none.
                    var level = NotificationManager.IMPORTANCE_HIGH;

                    // channelName is required and must be a String: a missing or non-string name
                    // throws at this cast.
                    var name =(params.get("channelName") as String);
                    if(params.get("importance") != null){
                        level = ("" + toString_number_nullable(params.get("importance"), 10)).toInt();
                    }
                    val notificationChannel = NotificationChannel(id,name,level);
                    
                    if(params.get("lockscreenVisibility") != null){
                        notificationChannel.setLockscreenVisibility(("" + toString_number_nullable(params.get("lockscreenVisibility"), 10)).toInt());
                    }
                    if(params.get("description") != null){
                        notificationChannel.setDescription("" + toString_number_nullable(params.get("description"), 10));
                    }
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }
}
/**
 * Returns the resource id only for a "resource" entry and otherwise returns null. An unknown name
 * yields 0, which is not null and therefore still passes the action checks in getNotification.
 */
fun getIconId(model:UTSJSONObject,key:String):Int?{
    val appContext = UTSAndroid.getAppContext();
    if(appContext != null){
        if(model.get(key) != null){
            val data = model.get(key) as UTSJSONObject;
            if(data.get("type") != null){
                if((data.get("type") as String).equals("resource")){
                    return appContext.resources.getIdentifier((data.get("name") as String),(data.get("defType") as String),appContext.packageName);
                }
            }
        }
    }
    return null;
}

/**
 * Does nothing unless the intent is non-null and carries a "params" string extra.
 */
fun startServiceNotification(intent:Intent?,service:Service){
    if(intent != null){
        val p = intent.getStringExtra("params");
        if(p != null){
            startServiceNotificationWithJSONStr(p,service);
        }
    }
    
}
/**
 * The service goes to the foreground only when a notification was built and "identifier" is
 * present. That identifier must be a non-zero integer, because startForeground rejects 0.
 */
fun startServiceNotificationWithJSONStr(jsonStr:String,service:Service){
    val params = JSON.parse(jsonStr) as UTSJSONObject?;
    if(params != null){
        var n = getNotificationAndCreateChannel(params);
        if(n != null && params.get("identifier") != null){

            service.startForeground(("" + toString_number_nullable(params.get("identifier"), 10)).toInt(),n);
        }
    }
}
/**
 * JSON text that parses to something other than an object, such as an array, fails the cast to
 * UTSJSONObject.
 */
fun startServiceWithJSONStr(jsonStr:String?,intent:Intent){
    // The params travel on as they came; without any, the service starts with an empty object.
    val params = (if(jsonStr != null) JSON.parse(jsonStr) else null) as UTSJSONObject?;
    UTSKeepalive.startService(params ?: UTSJSONObject(),intent);
}
 
 /**
  * Prefixes each message with "keepalive " so these log lines can be told apart in the console.
  */
 fun showLog(msg:String){
    console.log("keepalive ${msg}");
 }
 /**
  * Matches substrings of the lower-cased Build.BRAND, and the first matching branch wins. An
  * unmatched brand gets the general settings screen. FLAG_ACTIVITY_NEW_TASK lets the intent be
  * started from a non-activity context. A named component may be absent on a given device, in
  * which case startActivity throws ActivityNotFoundException.
  */
 fun getWhiteListIntent():Intent{

    val systemInfo = Build.BRAND.toLowerCase(); // 获取手机品牌信息并转为小写
    var name :ComponentName? = null
    
    if (systemInfo.contains("samsung")) { // 三星
        name = ComponentName("com.samsung.android.sm", "com.samsung.android.sm.app.dashboard.SmartManagerDashBoardActivity")
    } else if (systemInfo.contains("huawei")) { // 华为
        name =  ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")
    } else if (systemInfo.contains("xiaomi")) { // 小米
        name = ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")
    } else if (systemInfo.contains("vivo")) { // Vivo
        name = ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")
    } else if (systemInfo.contains("oppo")) { // OPPO
        name = ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity")
    } else if (systemInfo.contains("360")) { // 360
        name = ComponentName("com.yulong.android.coolsafe", "com.yulong.android.coolsafe.ui.activity.autorun.AutoRunListActivity")
    } else if (systemInfo.contains("meizu")) { // 魅族
        name =  ComponentName("com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity")
    } else if (systemInfo.contains("oneplus")) { // 一加
        name = ComponentName("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity")
    }
    val intent:Intent = Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if(name != null){
        intent.setComponent(name);
    }else{
        intent.setAction("android.settings.SETTINGS");
    }
    return intent;
 }
 /**
  * Returns true only when a running service's fully qualified class name equals serviceName
  * exactly, so a simple name like "KeepService" never matches. At most 200 running services are
  * examined. An empty name returns false at once.
  */
 fun isServiceRunning(context :Context, serviceName :String ):Boolean{   
    if (serviceName.length <= 0) {
        return false;
    }
    var isRunning :Boolean = false;
    var mActivityManager = (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager);
    // Since Android 8, getRunningServices reports only the caller's own services, so this check is
    // limited to services of this app.
    var mServiceList = mActivityManager.getRunningServices(200);

    if (mServiceList != null) {
        var i:Int = 0;
        var count:Int = mServiceList.size
        while(i<count) {
            if (serviceName.equals(mServiceList.get(i).service.className)) {
                isRunning = true;
                return isRunning;
            }
            i++;
        }
    } else {
        isRunning = false;
    }

    return isRunning;
}
