/*
 * Static helpers that check Android runtime permissions and whether the microphone and camera can
 * actually be used. checkPermissions and checkStorage pass permissions to XNSDKUICore's
 * setPermissions and react to a PERMISSION_DENIED result, sometimes by showing a toast.
 * checkPermission queries each permission itself and asks the system for the whole array when any
 * is missing. The audio and camera checks open the hardware, test it and release it. The class
 * keeps no mutable state; it holds only constants.
 */
package cn.lorrolor.utils.permisions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.lorrolor.api.impl.XNSDKUICore;

import com.lorrolor.nttools.ToastUtils;
import com.lorrolor.xnchatui.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    public static final int OPEN_CAMERA=1007;
    public static final int OPEN_VIDEO=1008;

    /**
     * ALL_GRANTED, NEED_ASK and ERROR are the values checkPermission returns.
     */
    private static final int ALL_GRANTED = 0;
    private static final int NEED_ASK = 1;
    private static final int DENIED_NEVER_ASK = 2;
    private static final int ERROR = 3;
    private static final int OPEN_CHAT=1001;//本地存储权限请求码
    /**
     * Recording settings for the probe in checkAudioPermission: 44100 Hz, stereo, 16-bit PCM from
     * the microphone.
     */
    private static final int sampleRateInHz = 44100;
    private static final int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static final int audioSource = MediaRecorder.AudioSource.MIC;

    /**
     * 检测所申请的权限
     *
     * @param activity
     * @param requestCode
     * @return 50003 已授权，50002 被拒绝，50001 出错
     */
    public static int checkPermissions(final Activity activity, final int requestCode, final String... permissions) {
        // A null activity or array returns 50001 before the SDK is called.
        if (activity == null || permissions == null) {
            return 50001;
        }
        try {
            ToastUtils toastUtils = new ToastUtils();
            // Any result other than PERMISSION_DENIED is reported as PERMISSION_GRANTED.
            int xnError = XNSDKUICore.getInstance().setPermissions(activity, requestCode, permissions);
            if (xnError == XNSDKUICore.PERMISSION_DENIED) {
                // Below API 23 there is no runtime rationale, so a denial is returned without a
                // toast.
                if (Build.VERSION.SDK_INT < 23) {
                    return xnError;
                }
                // Only the first permission is checked for a rationale, and a denial with a
                // rationale returns quietly. Otherwise request codes 1 and 3 to 6 show
                // xn_toast_authority and 7 shows xn_toast_restoreauthority. Any other code, such
                // as 2, shows no toast but still returns the denied value.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[0])) {
                    return xnError;
                } else if (requestCode == 1) {
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_authority));
                } else if (requestCode == 3) {
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_authority));
                } else if (requestCode == 4) {
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_authority));
                } else if (requestCode == 5) {
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_authority));
                } else if (requestCode == 6) {
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_authority));
                } else if (requestCode == 7) {
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_restoreauthority));
                }
                return xnError;
            } else {
                return XNSDKUICore.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
            // Any exception, including a missing resource, is reported as 50001.
            e.printStackTrace();
            return 50001;
        }
    }

    public static int checkPermission(Activity context, String[] permissions) {
        if (context == null) {
            return ERROR;
        }
        if (permissions == null) {
            return ERROR;
        }
        // 需要申请的权限集合
        List<String> unauthPermissions = new ArrayList<>();
        // Null or empty entries are skipped, so an array holding only empty strings gives
        // ALL_GRANTED.
        for (String permission : permissions) {
            if (!TextUtils.isEmpty(permission)) {
                int i = ContextCompat.checkSelfPermission(context, permission);
                if (i != PackageManager.PERMISSION_GRANTED) {
                    unauthPermissions.add(permission);
                }
            }
        }

        if (unauthPermissions.size() > 0) {
            // Each pass requests the full original array with code 13, so two missing permissions
            // give two identical calls.
            for (String unPermission : unauthPermissions) {
                ActivityCompat.requestPermissions(context, permissions, 13);
            }
            return NEED_ASK;
        } else {
            return ALL_GRANTED;
        }
    }

    // 通过实际录音判断是否有录音权限，无权限时返回 true
    public static boolean checkAudioPermission(Context context) {
        // The buffer is the minimum size AudioRecord reports for these settings.
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig, audioFormat,
                minBufferSize);
        try {
            // A failure to start is only logged, so the recording state checked next decides the
            // result.
            audioRecord.startRecording();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();

        }
        // True means permission is missing. A recording state equal to STATE_INITIALIZED counts as
        // no permission. Any state other than recording or initialized also returns true.
        if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING || audioRecord.getRecordingState() == AudioRecord.STATE_INITIALIZED) {
            if (audioRecord.getRecordingState() == AudioRecord.STATE_INITIALIZED) {
                // Every branch releases the recorder before returning, so the microphone is not
                // left held.
                audioRecord.release();
                return true;
            }
            // A read of 1024 bytes that returns zero, a negative value or ERROR_INVALID_OPERATION
            // means no audio arrived, so the method returns true. A positive count stops the
            // recording and returns false.
            byte[] data = new byte[1024];
            // 先录音，看有没有
            int size = audioRecord.read(data, 0, data.length);
            if (size == AudioRecord.ERROR_INVALID_OPERATION || size <= 0) {
                audioRecord.release();
                return true;
            } else {
                audioRecord.stop();
                audioRecord.release();
                return false;
            }
        } else {
            audioRecord.release();
            return true;
        }

    }

    /**
     * 描述：检查摄像头是否可用.
     *
     * @return true, if successful
     */
    public static boolean cameraIsCanUse() {
        boolean isCanUse = true;
        Camera mCamera = null;
        try {
            // Any exception here marks the camera unusable. This covers a failed open and a failed
            // parameter round trip. A null from open throws on getParameters and is caught the
            // same way.
            mCamera = Camera.open();
            mCamera.setParameters(mCamera.getParameters());
        } catch (Exception e) {
            isCanUse = false;
        }
        // Release runs whenever open succeeded, even if setParameters then failed.
        if (mCamera != null) {
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return isCanUse;
    }

    /**
     * 检查/恢复本地存储权限
     *
     * @param activity
     */
    public static boolean checkStorage(Activity activity) {
        // Both storage permissions are requested under OPEN_CHAT, and only the write permission is
        // checked for a rationale.
        String[] perms = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        int xnError = XNSDKUICore.getInstance().setPermissions(activity, OPEN_CHAT, perms);
        if (xnError == XNSDKUICore.PERMISSION_DENIED) {
            // On a denial, API 23 and above shows the restore toast only when no rationale should
            // be shown. Below 23 it always shows the toast. Every denial returns false.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perms[0])) {
                    ToastUtils toastUtils = new ToastUtils();
                    toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_restoreauthority));
                }
            } else {
                ToastUtils toastUtils = new ToastUtils();
                toastUtils.showToast(activity, activity.getResources().getString(R.string.xn_toast_restoreauthority));
            }
            return false;
        } else {
            return true;
        }
    }

}
