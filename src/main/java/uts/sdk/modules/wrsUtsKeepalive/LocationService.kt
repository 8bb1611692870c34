/*
 * Adds location updates on top of the foreground start; the listener is registered once per
 * service instance and removed in onDestroy.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.content.Context
import android.content.Intent
import android.location.Criteria
import android.location.LocationManager

/**
 * 后台位置服务：前台服务，位置变化经 UTSLocationListener 回调到 UTSKeepalive.callback
 */
open class LocationService : ForegroundService() {
	var listener: UTSLocationListener? = null

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		val result = super.onStartCommand(intent, flags, startId)
		if (listener == null) {
			val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
			// The best enabled provider, or GPS when none is enabled.
			val provider = locationManager.getBestProvider(Criteria(), true) ?: LocationManager.GPS_PROVIDER
			listener = UTSLocationListener()
			try {
				// Updates come every second at any distance; without location permission, the
				// service stays in the foreground with no updates.
				locationManager.requestLocationUpdates(provider, 1000L, 0f, listener!!)
			} catch (e: SecurityException) {
				showLog("no permission")
			}
		}
		return result
	}

	override fun onDestroy() {
		if (listener != null) {
			(getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(listener!!)
			listener = null
		}
		super.onDestroy()
	}
}
