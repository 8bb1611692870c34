/*
 * Handles the custom-button broadcast from NoticeModule by opening the app's launch activity and
 * passing the button's JSON on under "obronixNoticeButton".
 */
package com.obronix.plugin.notice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NoticeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is required to start an activity from a receiver's context, which is not an
        // activity.
        appIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // Button taps arrive under "obronixNoticeButton", while notification body taps use
        // "obronixNotice".
        appIntent.putExtra("obronixNoticeButton", bundle.get("obronixNotice").toString());
        context.startActivity(appIntent);
    }
}
