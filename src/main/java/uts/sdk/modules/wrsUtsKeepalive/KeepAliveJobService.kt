/*
 * Each run checks both services by class name and starts any that is not running, with the
 * "params" string saved in the job's extras.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent

/**
 * 保活作业：重新启动没有在运行的本地和远程前台服务
 */
open class KeepAliveJobService : JobService() {
	override fun onStartJob(params: JobParameters): Boolean {
		val p = params.extras.getString("params")
		for (service in listOf(LocalForegroundService::class.java, RemoteForegroundService::class.java)) {
			if (!isServiceRunning(this, service.name)) {
				startServiceWithJSONStr(p, Intent(this, service))
			}
		}
		// False: the work finished here, so the job holds nothing still running.
		return false
	}

	override fun onStopJob(params: JobParameters): Boolean {
		return false
	}
}
