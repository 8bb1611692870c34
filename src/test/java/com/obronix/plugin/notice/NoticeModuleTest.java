/*
 * Each test builds a fresh HostActivity with its own NoticeModule and reads the results through
 * Robolectric's shadow NotificationManager. The send helper ties the cases together: it clears the
 * shared answers list, passes answers::add as the callback and fails unless exactly one answer
 * came back, so every test that sends also checks that send answers once. delete, deleteAll and
 * getNoticeList are checked against notifications that send or the manager itself posted.
 */
package com.obronix.plugin.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.common.HostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoticeModuleTest {
    private HostActivity activity;
    private NoticeModule module;
    private NotificationManager manager;
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        module = activity.createModule(NoticeModule.class);
        manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Returns the single answer as a JSONObject for status and data checks.
     */
    private JSONObject send(String options) {
        answers.clear();
        module.send(JSONObject.parseObject(options), answers::add);
        assertEquals(1, answers.size());
        return (JSONObject) answers.get(0);
    }

    @Test
    public void sendPostsTheNotificationAndAnswers200() {
        // The channel keys are spelled channalId and channalName, both here and in the answer's
        // data.
        JSONObject res = send("{noticeId: 7, channalId: 'orders', channalName: 'Orders', title: 'Hi',"
                + " content: 'Body', subText: 'Sub', badge: 3, largeIcon: true, bigText: 'Long text',"
                + " payload: {order: 42}}");
        assertEquals(200, res.getIntValue("status"));
        assertEquals("success", res.getString("msg"));
        JSONObject data = res.getJSONObject("data");
        assertEquals(7, data.getIntValue("noticeId"));
        assertEquals("orders", data.getString("channalId"));
        assertEquals("Orders", data.getString("channalName"));
        assertEquals(42, data.getJSONObject("payload").getIntValue("order"));

        // Notifications are looked up by the noticeId given in the options.
        Notification n = shadowOf(manager).getNotification(7);
        assertEquals("Hi", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(3, n.number);
        // No smallIcon option was given, yet the small icon is the plugin's pushicon.
        assertEquals(R.mipmap.pushicon, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertEquals("orders", n.getChannelId());
    }

    @Test
    public void aValueThatFailsAnswers400() {
        // A failing smallColor also stops the post, so the manager holds nothing afterwards.
        JSONObject res = send("{title: 'x', smallColor: 'blue!'}");
        assertEquals(400, res.getIntValue("status"));
        assertEquals(0, shadowOf(manager).size());
        // A largeIcon path that does not exist fails the same way.
        assertEquals(400, send("{largeIcon: '/no/such/file.png'}").getIntValue("status"));
    }

    @Test
    public void largeIconReadsTheAppsImagesAndPlainPaths() throws Exception {
        // A relative largeIcon is looked up under the files directory's www folder, while an
        // absolute path is read as it stands; a relative path that does not exist answers 400.
        File image = new File(activity.getFilesDir(), "www/static/image/logo.png");
        // mkdirs returns true only when it made the folders, which also shows they were not there
        // before.
        assertTrue(image.getParentFile().mkdirs());
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Any valid PNG will do; a 4×4 bitmap keeps the file small.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(200, send("{noticeId: 1, largeIcon: 'static/image/logo.png'}").getIntValue("status"));
        assertNotNull(shadowOf(manager).getNotification(1).getLargeIcon());
        assertEquals(200, send("{noticeId: 2, largeIcon: '" + image.getPath() + "'}").getIntValue("status"));
        assertNotNull(shadowOf(manager).getNotification(2).getLargeIcon());
        assertEquals(400, send("{noticeId: 3, largeIcon: 'static/image/none.png'}").getIntValue("status"));
    }

    @Test
    public void importSetsTheChannelImportance() {
        // import values 0 to 4 map in order to HIGH, MIN, LOW, DEFAULT and HIGH, and a missing
        // import gives HIGH.
        int[] expected = {NotificationManager.IMPORTANCE_HIGH, NotificationManager.IMPORTANCE_MIN,
                NotificationManager.IMPORTANCE_LOW, NotificationManager.IMPORTANCE_DEFAULT,
                NotificationManager.IMPORTANCE_HIGH};
        for (int im = 0; im < expected.length; im++) {
            // Each round uses a new channel id, so each importance is read from the channel that
            // send created for it.
            send("{channalId: 'c" + im + "', import: " + im + "}");
            assertEquals(expected[im], manager.getNotificationChannel("c" + im).getImportance());
        }
        send("{channalId: 'plain'}");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("plain").getImportance());
    }

    @Test
    public void getNoticeListDeleteAndDeleteAll() {
        send("{noticeId: 1, title: 'One', content: 'First', subText: 'S1'}");
        send("{noticeId: 2, title: 'Two', content: 'Second'}");
        JSONArray list = module.getNoticeList();
        assertEquals(2, list.size());
        JSONObject one = null;
        // The list's order is not assumed, so the entry is found by noticeId.
        for (Object o : list) {
            if (((JSONObject) o).getIntValue("noticeId") == 1) {
                one = (JSONObject) o;
            }
        }
        assertEquals("One", one.getString("title"));
        assertEquals("First", one.getString("content"));
        assertEquals("S1", one.getString("subText"));
        // The date has the form yyyy-MM-dd HH:mm:ss.
        assertTrue(one.getString("date").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));

        module.delete(1);
        assertEquals(1, module.getNoticeList().size());
        // delete(1) removed only notice 1 and left notice 2.
        assertEquals(2, module.getNoticeList().getJSONObject(0).getIntValue("noticeId"));
        module.deleteAll();
        assertEquals(0, module.getNoticeList().size());
    }

    @Test
    public void deleteAndDeleteAllWorkBeforeAnySendAsInANewProcess() {
        Notification n = new Notification.Builder(activity, "c").setSmallIcon(R.mipmap.pushicon).build();
        manager.notify(3, n);
        manager.notify(4, n);
        // Clearing the module's static mNotificationManager imitates a fresh process, so delete
        // and deleteAll have to obtain the manager themselves; it is cleared again before
        // deleteAll for the same reason.
        ReflectionHelpers.setStaticField(NoticeModule.class, "mNotificationManager", null);
        module.delete(3);
        // Notice 3 is gone and notice 4 remains.
        assertEquals(1, shadowOf(manager).size());
        ReflectionHelpers.setStaticField(NoticeModule.class, "mNotificationManager", null);
        module.deleteAll();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void determinePermissionsFollowsTheAppsSwitch() {
        JSONObject res = module.determinePermissions();
        assertEquals(true, res.getBoolean("type"));
        assertEquals("authorized", res.getString("msg"));
        // determinePermissions follows the app-wide notifications switch in the shadow manager.
        shadowOf(manager).setNotificationsEnabled(false);
        res = module.determinePermissions();
        assertEquals(false, res.getBoolean("type"));
        assertEquals("denied", res.getString("msg"));
    }

    @Test
    public void requestPopupAsksForPostNotifications() {
        module.requestPopup();
        // The request code 11111 and the single permission are what requestPopup passes to the
        // activity.
        assertEquals(11111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void openSettingOpensTheAppsNotificationSettings() {
        module.openSetting();
        // The settings screen is opened for this app through the package extra.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(activity.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void aTapOpensTheHostAndTheButtonGoesThroughNoticeReceiver() throws Exception {
        send("{noticeId: 5, customButton: 'Reply', payload: {a: 1}}");
        // A later notification leaves the first one's tap and button as they were.
        send("{noticeId: 6, customButton: 'Other', payload: {a: 2}}");
        Notification n = shadowOf(manager).getNotification(5);

        // The tap opens HostActivity with the notice's data, including noticeId and payload, as
        // JSON under obronixNotice.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HostActivity.class.getName(), tap.getComponent().getClassName());
        JSONObject notice = JSONObject.parseObject(tap.getStringExtra("obronixNotice"));
        assertEquals(5, notice.getIntValue("noticeId"));
        assertEquals(1, notice.getJSONObject("payload").getIntValue("a"));

        assertEquals("Reply", n.actions[0].title);
        PendingIntent button = n.actions[0].actionIntent;
        // The button sends a broadcast rather than starting an activity; its receiver is what
        // opens the host.
        assertTrue(shadowOf(button).isBroadcastIntent());
        button.send();
        // Idling the main looper delivers the broadcast, so the receiver has run before the check.
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        // The button passes the same JSON under obronixNoticeButton and leaves obronixNotice
        // unset.
        assertEquals(notice, JSONObject.parseObject(opened.getStringExtra("obronixNoticeButton")));
        assertNull(opened.getStringExtra("obronixNotice"));
    }
}
