/*
 * Turns Android location events into UTSJSONObject messages tagged by an opt field and hands each
 * one to the shared UTSKeepalive.callback, which drops them if no callback is set.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

import io.dcloud.uts.UTSJSONObject

// 实现位置更新监听器
open class UTSLocationListener: LocationListener {
	/**
	 * Only this event nests its values, under the location key; the other events put provider and
	 * status at the top level.
	 */
	override fun onLocationChanged(location: Location) {
		var item = UTSJSONObject()
		item.set("speed", location.speed)
		item.set("accuracy", location.accuracy)
		item.set("latitude", location.latitude)
		item.set("longitude", location.longitude)
		item.set("bearing", location.bearing)
		var data = UTSJSONObject()
		data.set("opt", "onLocationChanged")
		data.set("location", item)
		UTSKeepalive.callback(data)
	}
	override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
		// Runs the interface's default handling before reporting the status code as given by the
		// platform.
		super.onStatusChanged(provider, status, extras)
		var item = UTSJSONObject()
		item.set("opt", "onStatusChanged")
		item.set("provider", provider)
		item.set("status", status)
		UTSKeepalive.callback(item)
	}
	
	override fun onProviderDisabled(provider: String) {
		super.onProviderDisabled(provider)
		var item = UTSJSONObject()
		item.set("opt", "onProviderDisabled")
		item.set("provider", provider)
		UTSKeepalive.callback(item)
	}
	
	override fun onProviderEnabled(provider: String) {
		super.onProviderEnabled(provider)
		var item = UTSJSONObject()
		item.set("opt", "onProviderEnabled")
		item.set("provider", provider)
		UTSKeepalive.callback(item)
	}
}
