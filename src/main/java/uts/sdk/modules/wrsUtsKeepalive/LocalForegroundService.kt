/*
 * Each instance binds its peer when created. When the peer disconnects, the callback starts the
 * peer again with the last params and binds it anew. RemoteForegroundService reuses all of this
 * with the peer swapped.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.content.Context
import android.content.Intent
import android.os.IBinder

import com.ixlevan.module.keepalive.IMyAidlInterface

/**
 * 双进程守护：本地前台服务绑定远程服务，远程服务断开时重新启动并绑定它
 */
open class LocalForegroundService : ForegroundService() {
	/** The service that this one binds and restarts. */
	open val peer: Class<out ForegroundService> = RemoteForegroundService::class.java
	val connection = UTSServiceConnection()
	private var params: String? = null

	/**
	 * Does nothing; it only gives the peer a binder to hold.
	 */
	private val binder = object : IMyAidlInterface.Stub() {
		override fun basicTypes(anInt: Int, aLong: Long, aBoolean: Boolean, aFloat: Float, aDouble: Double, aString: String?) {
		}
	}

	override fun onBind(intent: Intent?): IBinder? {
		return binder
	}

	override fun onCreate() {
		super.onCreate()
		connection.onServiceDisconnectedCallback = { _ ->
			showLog("${peer.simpleName} disconnected")
			startServiceWithJSONStr(params, Intent(this, peer))
			bindPeer()
		}
		bindPeer()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		// A sticky restart brings a null intent, so the params from the last real start are kept
		// for restarting the peer.
		params = intent?.getStringExtra("params") ?: params
		return super.onStartCommand(intent, flags, startId)
	}

	private fun bindPeer() {
		bindService(Intent(this, peer), connection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT)
	}

	override fun onDestroy() {
		unbindService(connection)
		super.onDestroy()
	}
}
