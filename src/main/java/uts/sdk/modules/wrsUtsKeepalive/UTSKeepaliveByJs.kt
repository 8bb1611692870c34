package uts.sdk.modules.wrsUtsKeepalive

import android.content.Intent

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/**
 * JS-facing wrapper. Each method forwards to the matching UTSKeepalive companion method.
 */
open class UTSKeepaliveByJs : UTSKeepalive() {
	fun destoryByJs() {
		destory()
	}
	companion object {
		/**
		 * Copies UTSKeepalive.handle once when the companion is initialized. Later setCallback
		 * calls do not change this field.
		 */
		var handle: ((resp: UTSJSONObject) -> Unit)? = UTSKeepalive.handle

		/** 
		 * 设置回调函数，回调参数：
		 * @param {string} opt - 回调可以获取的值有
		 * onLocationChanged onStatusChanged onProviderDisabled onProviderEnabled  
		 * @param {object} location - onLocationChanged 时有
		 * @param {number|string} status - onStatusChanged 时有
		 * @param {number|string} provider - 选中位置提供者 | onStatusChanged 时，为状态改变的位置提供者
		 */
		fun setCallbackByJs(callback: UTSCallback) {
			// Reuses the lambda cached in fnJS, so the same UTSCallback always maps to the same
			// function object.
			UTSKeepalive.setCallback((if (callback.fnJS !== null) {
				callback.fnJS!!
			} else {
				val fn = { resp: UTSJSONObject ->
					callback.invoke(resp)
				}
				// The lambda is cached on the callback, so a later call with the same UTSCallback
				// does not wrap it again.
				callback.fnJS = fn
				fn
			}) as (resp: UTSJSONObject) -> Unit)
		}

		fun callbackByJs(result: UTSJSONObject) {
			UTSKeepalive.callback(result)
		}

		/**
		 * 跳转到应用设置页面，让用户手动开启权限或进行其他设置
		 */
		fun goToAppSettingsByJs() {
			UTSKeepalive.goToAppSettings()
		}

		/**
		 * 启动前台服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startForegroundServiceByJs(params: UTSJSONObject) {
			UTSKeepalive.startForegroundService(params)
		}

		/**
		 * 启动后台位置服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startLocationServiceByJs(params: UTSJSONObject) {
			UTSKeepalive.startLocationService(params)
		}

		/**
		 * 停止后台位置服务
		 */
		fun stopLocationServiceByJs() {
			UTSKeepalive.stopLocationService()
		}

		/**
		 * 检查是否有 Android 权限
		 * @param {your_permission_string} permission
		 */
		fun checkSelfPermissionByJs(permission: String) : Int? {
			return UTSKeepalive.checkSelfPermission(permission)
		}

		/**
		 * 开启前台服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startLocalServiceByJs(params: UTSJSONObject) {
			UTSKeepalive.startLocalService(params)
		}

		/**
		 * 开启前台服务
		 * @param {object} params - 传输的数据信息
		 */
		fun startRemoteServiceByJs(params: UTSJSONObject) {
			UTSKeepalive.startRemoteService(params)
		}

		/**
		 * 开启服务
		 * @param {object} params - 传输的数据信息
		 * @param {object} intent 服务
		 */
		fun startServiceByJs(params: UTSJSONObject, intent:Intent) {
			UTSKeepalive.startService(params, intent)
		}

		/**
		 * 开启作业
		 * @param {object} params - 传输的数据信息
		 */
		fun startJobServiceByJs(params: UTSJSONObject) {
			UTSKeepalive.startJobService(params)
		}

		/**
		 * 开启屏幕监听广播
		 */
		fun startScreenLockReceiverByJs() {
			UTSKeepalive.startScreenLockReceiver()
		}

		/**
		 * 隐藏系统的任务列表
		 */
		fun hideSysTaskListByJs() {
			UTSKeepalive.hideSysTaskList()
		}

		/**
		 * 跳转到白名单设置页面，让用户手动设置
		 */
		fun toWhiteListPageByJs() {
			UTSKeepalive.toWhiteListPage()
		}
	}

}
