/*
 * Exposes Android keep-alive controls as static calls, and each one fetches the application
 * context and does nothing when that context is null. The service starters build an Intent for one
 * service class and pass it to startService, which attaches the params object as JSON and picks
 * the start call by API level. startJobService sends the same JSON through a JobScheduler bundle
 * instead. The shared handle holds the callback that setCallback stores and callback invokes, and
 * screenLockReceiver is kept so the screen broadcast receiver is registered only once.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.Manifest
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.provider.Settings

import androidx.core.app.ActivityCompat

import io.dcloud.uts.JSON
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

/**
* 保活模块
*/
open class UTSKeepalive {
	companion object {
		/**
		 * Only one listener exists at a time, so a later setCallback replaces the previous one.
		 */
		var handle: ((resp: UTSJSONObject) -> Unit)? = null

		/** 
		 * 设置回调函数，回调参数：
		 * @param {string} opt - 回调可以获取的值有
		 * onLocationChanged onStatusChanged onProviderDisabled onProviderEnabled  
		 * @param {object} location - onLocationChanged 时有
		 * @param {number|string} status - onStatusChanged 时有
		 * @param {number|string} provider - 选中位置提供者 | onStatusChanged 时，为状态改变的位置提供者
		 */
		fun setCallback(callback: (resp: UTSJSONObject) -> Unit) {
			handle = callback
		}

		/**
		 * Does nothing when no callback is set, so events raised before setCallback are dropped.
		 */
		fun callback(result: UTSJSONObject) {
			if (handle !== null) {
				handle!!(result)
			}
		}

		/**
		 * 跳转到应用设置页面，让用户手动开启权限或进行其他设置
		 */
		fun goToAppSettings() {
			var context = UTSAndroid.getAppContext()
			if(context != null){
				var intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
				// The application context has no activity task, so starting an activity from it
				// needs FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				// Builds a URI of the form package: followed by this app's package name, which the
				// details screen uses to pick the app.
				var uri = Uri.fromParts("package", context.getPackageName(), null)
				intent.setData(uri)
				context.startActivity(intent)
			}
			else{
				console.log("goToAppSettings: UTSAndroid.getAppContext() is null")
			}
		}

		/**
		 * 启动前台服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startForegroundService(params: UTSJSONObject) {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				var foregroundServiceIntent = Intent(context, ForegroundService::class.java)
				this.startService(params, foregroundServiceIntent)
			}
		}

		/**
		 * 启动后台位置服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startLocationService(params: UTSJSONObject) {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				//未获取定位权限
				var permissionFine = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
				var permissionCoarse = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
				// The service starts when either fine or coarse location is granted; only when
				// both are denied is the start skipped, and that case is just logged.
				if (permissionFine != PackageManager.PERMISSION_GRANTED && permissionCoarse != PackageManager.PERMISSION_GRANTED){
					console.log("no permission")
				}
				else{
					var serviceIntent = Intent(context, LocationService::class.java)
					this.startService(params, serviceIntent)
				}
			}
		}

		/**
		 * 停止后台位置服务
		 */
		fun stopLocationService() {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				var serviceIntent = Intent(context, LocationService::class.java)
				context.stopService(serviceIntent)
			}
		}

		/**
		 * 检查是否有 Android 权限
		 * @param {your_permission_string} permission
		 */
		fun checkSelfPermission(permission: String) : Int? {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				// Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1); null
				// means no context was available.
				return ActivityCompat.checkSelfPermission(context, permission)
			}
			console.log("UTSAndroid.getAppContext() is null")
			return null
		}

		/**
		 * 开启前台服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startLocalService(params: UTSJSONObject) {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				val service = Intent(context, LocalForegroundService::class.java)
				this.startService(params, service)
			}
		}

		/**
		 * 开启前台服务
		 * @param params 传输的数据信息
		 */
		fun startRemoteService(params: UTSJSONObject) {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				val service = Intent(context, RemoteForegroundService::class.java)
				this.startService(params, service)
			}
		}

		/**
		 * 开启服务
		 * @param params 传输的数据信息
		 * @param intent 服务
		 */
		fun startService(params: UTSJSONObject, intent:Intent) {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
				// The params object is carried as a JSON string under the key params.
				intent.putExtra("params", JSON.stringify(params))
				// From API 26 this uses startForegroundService, and the platform then requires the
				// service to call startForeground shortly after; older versions use plain
				// startService.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					context.startForegroundService(intent);
				}
				else {
					context.startService(intent);
				}
			}
		}

		/**
		 * 开启作业
		 * @param {object} params - 传输的数据信息
		 */
		fun startJobService(params: UTSJSONObject) {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				val mJobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
				// Job id 10 is fixed, so scheduling again replaces any pending job with that id;
				// setPersisted keeps the job across reboots and needs the RECEIVE_BOOT_COMPLETED
				// permission.
				val builder = JobInfo.Builder(10, ComponentName(context, KeepAliveJobService::class.java))
				builder.setPersisted(true)
				val bundle = PersistableBundle()
				bundle.putString("params", JSON.stringify(params));
				builder.setExtras(bundle)
				// Below API 24 the job repeats every 5000 ms; from API 24 it is a one-shot job
				// that runs after at least 5000 ms.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					builder.setPeriodic(5000)
				} else {
					builder.setMinimumLatency(5000)
				}
				mJobScheduler.schedule(builder.build())
			}
		}

		/** The one screen receiver, registered by the first startScreenLockReceiver call. */
		var screenLockReceiver: ScreenLockReceiver? = null

		/**
		 * 开启屏幕监听广播
		 */
		fun startScreenLockReceiver() {
			var context = UTSAndroid.getAppContext()
			if(context !== null && screenLockReceiver === null){
				var filter = IntentFilter()
				filter.addAction(Intent.ACTION_SCREEN_ON)
				filter.addAction(Intent.ACTION_SCREEN_OFF)
				// Screen on/off broadcasts reach only receivers registered at runtime. A later call
				// keeps the one already registered.
				screenLockReceiver = ScreenLockReceiver()
				context.registerReceiver(screenLockReceiver, filter)
			}
		}

		/**
		 * 隐藏系统的任务列表
		 */
		fun hideSysTaskList() {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				// Launches the home screen activity, which moves this app's task to the
				// background.
				var home_intent = Intent(Intent.ACTION_MAIN)
				home_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				home_intent.addCategory(Intent.CATEGORY_HOME)
				context.startActivity(home_intent)
			}
		}

		/**
		 * 跳转到白名单设置页面，让用户手动设置
		 */
		fun toWhiteListPage() {
			var context = UTSAndroid.getAppContext()
			if(context !== null){
				try{
					context.startActivity(getWhiteListIntent());
				}
				catch(error: Throwable) {
					context.startActivity(Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				}
			}
		}
		
	}

    /**
     * Empty in the base class; UTSKeepaliveByJs.destoryByJs calls it, so subclasses can override
     * it to release resources.
     */
    open fun destory() {}

}
