/*
 * Robolectric tests for the JS-facing static functions of UTSKeepaliveByJs and for the services
 * and helpers they start. setUp installs a callback that stores the first argument of each call in
 * events. Tests that expect a report to JS, such as a custom message, a location or a screen
 * change, read from that list. The params text gives identifier 3, a channel and a notification.
 * Start functions pass it to services as a "params" string extra, and a service started with it
 * goes to the foreground under id 3. Started services are taken from the shadow application's
 * queue and run with buildService. Other tests cover the restart job, the running-service check,
 * the settings pages and the notification, intent and channel builders.
 */
package uts.sdk.modules.wrsUtsKeepalive

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import android.provider.Settings

import io.dcloud.feature.uniapp.common.HostActivity
import io.dcloud.uts.JSON
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class UTSKeepaliveByJsTest {
	private lateinit var app: Application
	private val events = ArrayList<UTSJSONObject>()
	/**
	 * The keys are unquoted, and the tests rely on JSON.parse accepting that form.
	 */
	private val params = """{identifier: 3, channel: {channelId: "keep", channelName: "Keepalive"},
		notification: {channelId: "keep", contentTitle: "Running", contentText: "in the background"}}"""

	private fun json(text: String) = JSON.parse(text) as UTSJSONObject

	@Before
	fun setUp() {
		app = RuntimeEnvironment.getApplication()
		// The callback is static, so it is installed again in every setUp. That way each test's
		// own events list receives the reports.
		UTSKeepaliveByJs.setCallbackByJs(object : UTSCallback() {
			override fun invoke(vararg args: Any?) {
				events.add(args[0] as UTSJSONObject)
			}
		})
	}

	/**
	 * Takes the next started service off the queue. The test fails here if nothing was started.
	 */
	private fun nextStarted(): Intent = shadowOf(app).nextStartedService

	private fun <T : ForegroundService> run(type: Class<T>, intent: Intent): T {
		val service = Robolectric.buildService(type, intent).create().get()
		// START_STICKY asks the system to recreate the service after it is killed, and every
		// service run through here must return it.
		assertEquals(android.app.Service.START_STICKY, service.onStartCommand(intent, 0, 1))
		return service
	}

	@Test
	fun callbackByJsReachesTheCallback() {
		UTSKeepaliveByJs.callbackByJs(json("{opt: 'custom'}"))
		assertEquals("custom", events[0].get("opt"))
		UTSKeepaliveByJs().destoryByJs()
	}

	@Test
	fun startForegroundServiceShowsTheNotificationFromParams() {
		// Starts ForegroundService with the params. Running that service shows the notification
		// under id 3 and creates channel "keep" named "Keepalive".
		UTSKeepaliveByJs.startForegroundServiceByJs(json(params))
		val intent = nextStarted()
		assertEquals(ForegroundService::class.java.name, intent.component!!.className)
		val service = run(ForegroundService::class.java, intent)
		assertEquals(3, shadowOf(service).lastForegroundNotificationId)
		val n = shadowOf(service).lastForegroundNotification
		assertEquals("Running", n.extras.getString(Notification.EXTRA_TITLE))
		assertEquals("keep", n.channelId)
		val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		assertEquals("Keepalive", manager.getNotificationChannel("keep").name)
	}

	@Test
	fun aServiceWithoutNotificationOrIdentifierStaysInTheBackground() {
		// With no params extra, nothing goes to the foreground. Params that contain a notification
		// but no identifier also leave the service in the background.
		val service = run(ForegroundService::class.java, Intent(app, ForegroundService::class.java))
		assertNull(shadowOf(service).lastForegroundNotification)
		service.onStartCommand(Intent().putExtra("params", """{notification: {channelId: "keep"}}"""), 0, 2)
		assertNull(shadowOf(service).lastForegroundNotification)
	}

	@Test
	fun locationServiceNeedsAPermissionAndReportsLocations() {
		UTSKeepaliveByJs.startLocationServiceByJs(json(params))
		// Without a location permission, nothing is started. Once coarse location is granted, the
		// same call starts LocationService.
		assertNull(shadowOf(app).nextStartedService)
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
		UTSKeepaliveByJs.startLocationServiceByJs(json(params))
		val controller = Robolectric.buildService(LocationService::class.java, nextStarted()).create()
		controller.startCommand(0, 1)
		assertEquals(3, shadowOf(controller.get()).lastForegroundNotificationId)

		val location = Location(LocationManager.GPS_PROVIDER)
		location.latitude = 31.2
		location.longitude = 121.5
		// The simulated fix is delivered only after the main looper runs. It is reported as opt
		// "onLocationChanged", with the coordinates under "location".
		shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
		ShadowLooper.idleMainLooper()
		assertEquals("onLocationChanged", events[0].get("opt"))
		assertEquals(31.2, ((events[0].get("location") as UTSJSONObject).get("latitude") as Double), 0.0)

		UTSKeepaliveByJs.stopLocationServiceByJs()
		assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
		controller.destroy()
		// After the service is destroyed, a new fix adds no event, so the location listener no
		// longer reports once the service is gone.
		shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(location)
		ShadowLooper.idleMainLooper()
		assertEquals(1, events.size)
	}

	@Test
	fun localAndRemoteServicesBindAndRestartEachOther() {
		UTSKeepaliveByJs.startLocalServiceByJs(json(params))
		val local = nextStarted()
		assertEquals(LocalForegroundService::class.java.name, local.component!!.className)
		UTSKeepaliveByJs.startRemoteServiceByJs(json(params))
		assertEquals(RemoteForegroundService::class.java.name, nextStarted().component!!.className)

		for (type in listOf(LocalForegroundService::class.java, RemoteForegroundService::class.java)) {
			// Binding to either service now succeeds with a plain Binder.
			shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, type), android.os.Binder())
		}
		val service = run(LocalForegroundService::class.java, local)
		// Running the local service starts the remote one and binds to it through
		// service.connection. Its own binder answers to the AIDL interface descriptor.
		assertNotNull(service.onBind(local)!!.queryLocalInterface(com.ixlevan.module.keepalive.IMyAidlInterface.DESCRIPTOR))
		val bound = shadowOf(app).nextStartedService
		assertEquals(RemoteForegroundService::class.java.name, bound.component!!.className)
		assertTrue(shadowOf(app).boundServiceConnections.contains(service.connection))

		// Simulates the remote side dropping. The local service then starts the remote service
		// again with the same params, identifier 3, and a second start of the remote service
		// follows in the queue.
		service.connection.onServiceDisconnected(bound.component!!)
		val restarted = nextStarted()
		assertEquals(RemoteForegroundService::class.java.name, restarted.component!!.className)
		assertEquals(3, json(restarted.getStringExtra("params")!!).get("identifier"))
		assertEquals(RemoteForegroundService::class.java.name, nextStarted().component!!.className)

		// The remote service goes to the foreground under id 3 and, in turn, starts the local
		// service.
		val remote = run(RemoteForegroundService::class.java, restarted)
		assertEquals(3, shadowOf(remote).lastForegroundNotificationId)
		assertEquals(LocalForegroundService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
	}

	@Test
	fun startServiceByJsStartsTheGivenServiceWithParams() {
		UTSKeepaliveByJs.startServiceByJs(json("{identifier: 9}"), Intent(app, ForegroundService::class.java))
		val intent = nextStarted()
		assertEquals(ForegroundService::class.java.name, intent.component!!.className)
		// The params are passed on as compact JSON with quoted keys.
		assertEquals("{\"identifier\":9}", intent.getStringExtra("params"))
	}

	@Test
	fun theJobRestartsTheServicesThatAreNotRunning() {
		UTSKeepaliveByJs.startJobServiceByJs(json(params))
		val scheduler = app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
		// The job is scheduled under id 10, persisted across reboots, and runs
		// KeepAliveJobService.
		val job = scheduler.getPendingJob(10)!!
		assertTrue(job.isPersisted)
		assertEquals(KeepAliveJobService::class.java.name, job.service.className)

		val running = ActivityManager.RunningServiceInfo()
		running.service = ComponentName(app, LocalForegroundService::class.java)
		shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
		// This constructor is not part of the public SDK, so its argument list must match the
		// platform level the test runs on. The job's extras carry the params.
		val jobParameters = JobParameters(null, null, 10, job.extras, null, null, 0, false, false, false, null, null, null)
		Robolectric.buildService(KeepAliveJobService::class.java).create().get().onStartJob(jobParameters)
		val started = nextStarted()
		assertEquals(RemoteForegroundService::class.java.name, started.component!!.className)
		assertEquals(3, json(started.getStringExtra("params")!!).get("identifier"))
		// Only the local service is reported as running, so the job starts just the remote one,
		// with identifier 3, and nothing else.
		assertNull(shadowOf(app).nextStartedService)
	}

	@Test
	fun isServiceRunningMatchesTheWholeClassName() {
		val running = ActivityManager.RunningServiceInfo()
		running.service = ComponentName(app, LocalForegroundService::class.java)
		shadowOf(app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).setServices(listOf(running))
		// The check compares the whole class name. The simple name and an empty string both fail
		// to match.
		assertTrue(isServiceRunning(app, LocalForegroundService::class.java.name))
		assertTrue(!isServiceRunning(app, "LocalForegroundService"))
		assertTrue(!isServiceRunning(app, ""))
	}

	@Test
	fun screenLockReceiverReportsScreenOnAndOff() {
		UTSKeepaliveByJs.startScreenLockReceiverByJs()
		app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
		app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
		// Both broadcasts are delivered in order once the looper runs, and each one is reported as
		// its own event.
		ShadowLooper.idleMainLooper()
		assertEquals(listOf("onScreenOff", "onScreenOn"), events.map { it.get("opt") })
	}

	@Test
	fun checkSelfPermissionByJsAnswersGrantedOrDenied() {
		// The answer is the raw PackageManager constant for the permission.
		assertEquals(PackageManager.PERMISSION_DENIED, UTSKeepaliveByJs.checkSelfPermissionByJs(Manifest.permission.CAMERA))
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
		assertEquals(PackageManager.PERMISSION_GRANTED, UTSKeepaliveByJs.checkSelfPermissionByJs(Manifest.permission.CAMERA))
	}

	@Test
	fun settingsHomeAndWhiteListPages() {
		UTSKeepaliveByJs.goToAppSettingsByJs()
		val settings = shadowOf(app).nextStartedActivity
		// The details page is opened for this app's own package URI.
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
		assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
		UTSKeepaliveByJs.hideSysTaskListByJs()
		// Hiding the task list is done by starting a home-category activity.
		assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))

		UTSKeepaliveByJs.toWhiteListPageByJs()
		// With the default brand, the plain settings screen is opened.
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
		// Setting Build.BRAND by reflection makes the helper return a vendor-specific security
		// page instead.
		ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "Xiaomi")
		assertEquals("com.miui.securitycenter", getWhiteListIntent().component!!.packageName)
		ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "HUAWEI")
		UTSKeepaliveByJs.toWhiteListPageByJs()
		assertEquals("com.huawei.systemmanager", shadowOf(app).nextStartedActivity.component!!.packageName)
		// Without the vendor's page, the settings open instead.
		val settingsPage = ComponentName("com.android.settings", "com.android.settings.Settings")
		shadowOf(app.packageManager).addActivityIfNotPresent(settingsPage)
		shadowOf(app.packageManager).addIntentFilterForActivity(settingsPage, IntentFilter(Settings.ACTION_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
		// With checkActivities(true), starting an activity that no app resolves throws. The vendor
		// page fails, and the fallback lands on the settings page registered just above.
		shadowOf(app).checkActivities(true)
		UTSKeepaliveByJs.toWhiteListPageByJs()
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).nextStartedActivity.action)
	}

	@Test
	fun getNotificationTakesEachOption() {
		// Numeric channelId and contentText become strings, and the colour is parsed from hex, so
		// "#FF0000" becomes 0xFFFF0000. The resource icon is looked up by name and defType. An
		// action without an icon is dropped, which leaves one action. Int and double extras keep
		// their types, but the boolean comes through as the string "true". The content intent is
		// built from the nested intent description.
		val n = getNotification(json("""{channelId: 1, visibility: 1, priority: 2, autoCancel: true,
			contentTitle: "T", contentText: 5, color: "#FF0000",
			smallIcon: {type: "resource", name: "pushicon", defType: "mipmap"},
			progress: {max: 10, progress: 4, indeterminate: false},
			style: {bigText: "Big"},
			actions: [{action: "STOP", title: "Stop", requestCode: 1, flags: 67108864,
				icon: {type: "resource", name: "icon", defType: "drawable"},
				extra: {s: "x", i: 2, d: 1.5, b: true}}, {action: "SKIP", title: "no icon"}],
			contentIntent: {intent: {action: "OPEN", className: {className: "io.dcloud.feature.uniapp.common.HostActivity"}}}}"""))!!
		assertEquals("1", n.channelId)
		assertEquals(1, n.visibility)
		assertEquals(2, n.priority)
		assertEquals("T", n.extras.getString(Notification.EXTRA_TITLE))
		assertEquals("5", n.extras.getString(Notification.EXTRA_TEXT))
		assertEquals(0xFFFF0000.toInt(), n.color)
		assertEquals(com.weldaro.app.R.mipmap.pushicon, n.smallIcon.resId)
		assertEquals(10, n.extras.getInt(Notification.EXTRA_PROGRESS_MAX))
		assertEquals(4, n.extras.getInt(Notification.EXTRA_PROGRESS))
		assertEquals("Big", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
		assertTrue(n.flags and Notification.FLAG_AUTO_CANCEL != 0)
		assertEquals(1, n.actions.size)
		val action = shadowOf(n.actions[0].actionIntent).savedIntent
		assertEquals("STOP", action.action)
		assertEquals("x", action.getStringExtra("s"))
		assertEquals(2, action.getIntExtra("i", 0))
		assertEquals(1.5, action.getDoubleExtra("d", 0.0), 0.0)
		assertEquals("true", action.getStringExtra("b"))
		val open = shadowOf(n.contentIntent).savedIntent
		assertEquals("OPEN", open.action)
		assertEquals(HostActivity::class.java.name, open.component!!.className)

		// flags replace every flag that the builder set.
		val replaced = getNotification(json("""{channelId: "c", autoCancel: true, flags: 2, style: {bigPicture: "/no/such.png"}}"""))!!
		// Flags 2 equals FLAG_ONGOING_EVENT, and it replaces the auto-cancel flag set from
		// autoCancel. A bigPicture path that does not exist still gives the big-picture template.
		assertEquals(Notification.FLAG_ONGOING_EVENT, replaced.flags)
		assertEquals(Notification.BigPictureStyle::class.java.name, replaced.extras.getString(Notification.EXTRA_TEMPLATE))
	}

	@Test
	fun getIntentBuildsTheIntentFromItsOptions() {
		// 268435456 is FLAG_ACTIVITY_NEW_TASK. Categories come from "categorys" and data is parsed
		// as a Uri.
		val intent = getIntent(json("""{pkg: "${app.packageName}", flags: 268435456, action: "GO",
			categorys: ["c1", "c2"], data: "weldaro://page", extra: {n: 3, s: "v"}}"""))
		// Naming only this app's package gives a component for HostActivity.
		assertEquals(HostActivity::class.java.name, intent.component!!.className)
		assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
		assertEquals("GO", intent.action)
		assertTrue(intent.hasCategory("c1") && intent.hasCategory("c2"))
		assertEquals(Uri.parse("weldaro://page"), intent.data)
		assertEquals(3, intent.getIntExtra("n", 0))
		assertEquals("v", intent.getStringExtra("s"))
		val other = getIntent(json("""{pkg: "no.such.app", className: {packageName: "p", className: "p.A"}}"""))
		// An unknown package with an explicit className object uses that package and class as the
		// component.
		assertEquals(ComponentName("p", "p.A"), other.component)
	}

	@Test
	fun createChannelKeepsAnExistingChannel() {
		createChannel(json("""{channelId: "k", channelName: "First", importance: 2, description: "d"}"""))
		// A second call with the same channelId leaves the first channel as it was: its name, its
		// importance of 2 and its description.
		createChannel(json("""{channelId: "k", channelName: "Second", importance: 4}"""))
		val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotificationChannel("k")
		assertEquals("First", channel.name)
		assertEquals(2, channel.importance)
		assertEquals("d", channel.description)
	}
}
