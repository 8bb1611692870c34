/*
 * A started-only service: onBind gives null, and START_STICKY makes the system restart it after a
 * kill, with a null intent that startServiceNotification receives as is.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 前台服务：每次启动都按 "params" 显示通知并进入前台，被系统回收后重新创建
 */
open class ForegroundService : Service() {
	override fun onBind(intent: Intent?): IBinder? {
		return null
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		startServiceNotification(intent, this)
		return START_STICKY
	}
}
