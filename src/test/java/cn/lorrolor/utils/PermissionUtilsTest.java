/*
 * Drives PermissionUtils through one Robolectric activity, first while camera, audio and storage
 * are denied and then after the application's shadow grants them. Each step checks a return code,
 * the latest toast or the request code the activity's shadow recorded. The activity, its toasts
 * and its rationale flag carry over from step to step, so each assert depends on the ones before
 * it.
 */
package cn.lorrolor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import cn.lorrolor.utils.permisions.PermissionUtils;

import com.lorrolor.xnchatui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    static final String[] CAMERA_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void permissionChecksRequestWhatIsMissing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null activity gives 50001. An activity missing both permissions gives 50002, shows the
        // xn_toast_authority toast and passes the caller's request code 1 on to the permission
        // request.
        assertEquals(50001, PermissionUtils.checkPermissions(null, 1, CAMERA_AUDIO));
        assertEquals(50002, PermissionUtils.checkPermissions(activity, 1, CAMERA_AUDIO));
        assertEquals(activity.getString(R.string.xn_toast_authority), ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        // With request code 7 the toast becomes xn_toast_restoreauthority, so the message depends
        // on the code passed in.
        PermissionUtils.checkPermissions(activity, 7, CAMERA_AUDIO);
        assertEquals(activity.getString(R.string.xn_toast_restoreauthority), ShadowToast.getTextOfLatestToast());
        assertEquals(50002, PermissionUtils.checkPermissions(activity, 1, Manifest.permission.CAMERA));
        assertEquals(activity.getString(R.string.xn_toast_authority), ShadowToast.getTextOfLatestToast());
        // Once a rationale is due for the camera, the result stays 50002 but no toast appears; the
        // reset clears earlier toasts, so a count of 0 proves it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        ShadowToast.reset();
        assertEquals(50002, PermissionUtils.checkPermissions(activity, 1, CAMERA_AUDIO));
        assertEquals(0, ShadowToast.shownToastCount());
        // checkPermission takes no request code: it returns 1 while a permission is missing and
        // requests it with code 13.
        assertEquals(1, PermissionUtils.checkPermission(activity, new String[]{Manifest.permission.CAMERA}));
        assertEquals(13, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(PermissionUtils.checkStorage(activity));

        // After both grants the codes change: checkPermissions gives 50003, checkPermission gives
        // 0 and checkStorage gives true.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA_AUDIO);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertEquals(50003, PermissionUtils.checkPermissions(activity, 1, CAMERA_AUDIO));
        assertEquals(0, PermissionUtils.checkPermission(activity, CAMERA_AUDIO));
        assertTrue(PermissionUtils.checkStorage(activity));
        assertTrue(PermissionUtils.cameraIsCanUse());
    }
}
