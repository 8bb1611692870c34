/*
 * Runs the notice, camera and keepalive plugins in one pass and prints each answer without
 * asserting anything. The camera's open call starts its own screen, so the example plays that
 * screen's part by handing a result straight back to the activity. The keepalive callback is set
 * before the keepalive calls so that whatever they report through it reaches standard out.
 */
package com.weldaro.app

import android.Manifest

import com.alibaba.fastjson.JSONObject
import com.obronix.plugin.notice.NoticeModule
import com.telrarel.camera.CameraModule

import io.dcloud.feature.uniapp.common.HostActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import uts.sdk.modules.wrsUtsKeepalive.UTSKeepaliveByJs

/**
 * The host's part, under Robolectric: starts the host activity, creates the two uni-app modules on
 * it, calls some of their JS methods and some of the keepalive plugin's, and prints the answers.
 * Run it with the README's example command; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
	@Test
	fun run() {
		// setup() takes the activity through create, start and resume, so the modules are created
		// on a running host.
		val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()

		val notice = activity.createModule(NoticeModule::class.java)
		notice.send(JSONObject.parseObject("{noticeId: 1, title: 'Hello', content: 'From the notification plugin', payload: {page: 'home'}}")) {
			println("notice.send -> $it")
		}
		println("notice.getNoticeList -> ${notice.getNoticeList()}")
		println("notice.determinePermissions -> ${notice.determinePermissions()}")

		val camera = activity.createModule(CameraModule::class.java)
		camera.getUDID { println("camera.getUDID -> $it") }
		camera.open(JSONObject()) { println("camera.open -> ${com.alibaba.fastjson.JSON.toJSONString(it)}") }
		// Reads the screen that open started for a result, so that its intent and request code can
		// be printed and answered below.
		val screen = shadowOf(activity).nextStartedActivityForResult
		println("camera.open started ${screen.intent.component!!.className} for request ${screen.requestCode}")
		// Hands back result code 20 with a path, a flag and a text under the final_result_bundle
		// keys, matched to the request whose intent was just read, as if the user had finished on
		// that screen.
		shadowOf(activity).receiveResult(screen.intent, 20, android.content.Intent().putExtra("final_result_bundle", "/photos/IMG_1.jpg")
			.putExtra("final_result_bundle1", true).putExtra("final_result_bundle2", "a photo"))

		UTSKeepaliveByJs.setCallbackByJs(object : UTSCallback() {
			override fun invoke(vararg args: Any?) {
				println("keepalive callback -> ${JSON.stringify(args[0])}")
			}
		})
		UTSKeepaliveByJs.callbackByJs(JSON.parse("{opt: 'hello'}") as UTSJSONObject)
		UTSKeepaliveByJs.startForegroundServiceByJs(JSON.parse("{identifier: 1, channel: {channelId: 'keep', channelName: 'Keepalive'}, notification: {channelId: 'keep', contentTitle: 'Running'}}") as UTSJSONObject)
		// Reads the next service started in the app, which is the one startForegroundServiceByJs
		// asked for.
		println("keepalive.startForegroundServiceByJs started ${shadowOf(activity.application).nextStartedService.component!!.className}")
		println("keepalive.checkSelfPermissionByJs(CAMERA) -> ${UTSKeepaliveByJs.checkSelfPermissionByJs(Manifest.permission.CAMERA)}")
	}
}
