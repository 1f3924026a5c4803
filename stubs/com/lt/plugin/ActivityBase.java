// Stand-in for the host app's plug-in API: the host is not to be had, so only the members the plug-ins call are here.
package com.lt.plugin;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's activity. Its content is a FrameLayout with the id container that holds the page.
 */
public class ActivityBase extends FragmentActivity {
    private static final int PERMISSION_REQUEST = 1;
    private FrameLayout contentContainer;
    private PermissionCallback<Boolean, Boolean> permissionCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentContainer = new FrameLayout(this);
        contentContainer.setId(R.id.container);
        setContentView(contentContainer);
    }

    public FrameLayout getContentContainer() {
        return contentContainer;
    }

    /**
     * Calls back at once when every permission is held; otherwise asks for the missing ones and
     * calls back with (all granted, any denied) from the result.
     */
    public void requestPermission(PermissionCallback<Boolean, Boolean> callback, String... permissions) {
        List<String> missing = new ArrayList<>(permissions.length);
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.callback(true, false);
            return;
        }
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionCallback<Boolean, Boolean> callback = permissionCallback;
        if (requestCode != PERMISSION_REQUEST || callback == null) return;
        permissionCallback = null;
        boolean denied = grantResults.length == 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) denied = true;
        }
        callback.callback(!denied, denied);
    }
}
