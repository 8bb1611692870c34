/*
 * Stand-in for the uni-app runtime (no registry serves it): the page instance that a module runs on.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    /** The page's activity. */
    public Context getContext() {
        return context;
    }

    /** Turns "_www/…" into a file under the app's www folder; other URIs are returned as they are. */
    public Uri rewriteUri(Uri uri, String type) {
        String path = uri.toString();
        if ("file".equals(type) && path.startsWith("_www/")) {
            return Uri.fromFile(new File(new File(context.getFilesDir(), "www"), path.substring(5)));
        }
        return uri;
    }
}
