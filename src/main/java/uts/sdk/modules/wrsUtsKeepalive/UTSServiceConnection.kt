/*
 * Forwards service disconnects to an optional callback and ignores connections, so the binder from
 * onServiceConnected is never kept.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

open class UTSServiceConnection : ServiceConnection {
	/**
	 * When null, disconnects go unreported.
	 */
	var onServiceDisconnectedCallback: ((name: ComponentName) -> Unit)? = null
    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }

    override fun onServiceDisconnected(name: ComponentName) {
        // 在这里处理服务断开连接后的逻辑
        onServiceDisconnectedCallback?.invoke(name)
    }
}
