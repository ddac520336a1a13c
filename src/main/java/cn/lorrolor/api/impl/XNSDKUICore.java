/*
 * Checks a set of runtime permissions and asks the system only for the ones not yet granted. The
 * int result tells the caller whether to wait for onRequestPermissionsResult with the given
 * requestCode.
 */
package cn.lorrolor.api.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's UI core: permission requests.
 */
public class XNSDKUICore {
    public static final int PERMISSION_DENIED = 50002;
    public static final int PERMISSION_GRANTED = 50003;
    private static final XNSDKUICore instance = new XNSDKUICore();

    public static XNSDKUICore getInstance() {
        return instance;
    }

    /** Requests the permissions not granted yet: 50002 when any is missing, else 50003. */
    public int setPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        // With no permissions passed, the list stays empty and the method returns 50003 without
        // any request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return PERMISSION_GRANTED;
        }
        // The request is asynchronous, so 50002 means a dialog was asked for, not that the user
        // refused.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return PERMISSION_DENIED;
    }
}
