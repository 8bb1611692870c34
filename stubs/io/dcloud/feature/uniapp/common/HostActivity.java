/*
 * Stand-in for the uni-app runtime's host page (no registry serves it): the app's launcher. It holds
 * the modules of its page and hands each of them the activity's results and permission answers.
 */
package io.dcloud.feature.uniapp.common;

import android.app.Activity;
import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.util.ArrayList;
import java.util.List;

public class HostActivity extends Activity {
    private final List<UniModule> modules = new ArrayList<>();

    /** Creates a module of the page on this activity, as the runtime does for a JS require. */
    public <T extends UniModule> T createModule(Class<T> type) throws ReflectiveOperationException {
        T module = type.getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(this);
        modules.add(module);
        return module;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (UniModule module : modules) {
            module.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (UniModule module : modules) {
            module.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
