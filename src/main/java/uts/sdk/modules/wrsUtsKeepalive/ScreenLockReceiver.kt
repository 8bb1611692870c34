/*
 * Any other action returns before a callback is made; each screen action sends a fresh object to
 * UTSKeepalive.callback.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import io.dcloud.uts.UTSJSONObject

/**
 * 屏幕亮灭广播：回调 {opt: "onScreenOn"} 或 {opt: "onScreenOff"}
 */
open class ScreenLockReceiver : BroadcastReceiver() {
	override fun onReceive(context: Context, intent: Intent) {
		val opt = when (intent.action) {
			Intent.ACTION_SCREEN_ON -> "onScreenOn"
			Intent.ACTION_SCREEN_OFF -> "onScreenOff"
			else -> return
		}
		val data = UTSJSONObject()
		data.set("opt", opt)
		UTSKeepalive.callback(data)
	}
}
