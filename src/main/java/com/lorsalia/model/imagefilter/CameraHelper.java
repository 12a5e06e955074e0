/*
 * Wraps the static `android.hardware.Camera` calls for counting and opening cameras, for reading
 * which way a camera faces and for working out how far to rotate its preview. The constructor
 * keeps nothing from the activity.
 */
package com.lorsalia.model.imagefilter;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * 摄像头：打开、个数、朝向、预览要转的角度
 */
public class CameraHelper {

    public CameraHelper(Activity activity) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        // `Camera.open` throws a `RuntimeException` when the camera is in use or not available,
        // and the caller must release the `Camera` it gets back.
        return Camera.open(id);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        // Only `facing` is copied, since `CameraInfo2` has no other field.
        cameraInfo.facing = info.facing;
    }

    /**
     * 预览画面要顺时针转的角度，按屏幕方向和摄像头装的方向算
     */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the screen rotation is added, for example a sensor at 270 with
            // the screen at 90 gives (270+90)%360 = 0.
            return (info.orientation + degrees) % 360;
        }
        // For a back camera it is subtracted, and the +360 keeps the value from going negative,
        // for example 90 − 270 + 360 = 180, and a sensor at 90 with no screen rotation gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
    }
}
