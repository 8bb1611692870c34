/*
 * Only the peer differs, so each service of the pair binds and restarts the other.
 */
package uts.sdk.modules.wrsUtsKeepalive

/**
 * 双进程守护：运行在 ":remote" 进程的前台服务，绑定本地服务，本地服务断开时重新启动并绑定它
 */
open class RemoteForegroundService : LocalForegroundService() {
	override val peer: Class<out ForegroundService> = LocalForegroundService::class.java
}
