/*
 * Keeps the camera list and the single open camera in static fields shared by all callers.
 * loadCameras must run before openCamera for a facing to resolve; a value with no mapping is used
 * as a raw camera index. setPreviewDisplay, startPreview and getPreviewSize need an open camera,
 * while stopPreview and closeCamera do nothing without one.
 */
package com.valdara.karaoke.lib;

import android.app.Activity;
import android.hardware.Camera;
import android.util.SparseIntArray;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Static registry of the device cameras and the one open camera. Callers pass a facing (FRONT=1,
 * BACK=0) as the camera id; it is looked up in cameraIdsByFacing.
 */
final class CameraHelper {
    static List<Camera.CameraInfo> cameras = new ArrayList<>();
    static SparseIntArray cameraIdsByFacing = new SparseIntArray();
    private static Camera camera;

    static void loadCameras(Activity activity) {
        cameras.clear();
        cameraIdsByFacing.clear();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            cameras.add(info);
            // When two cameras share a facing, the later index wins.
            cameraIdsByFacing.put(info.facing, i);
        }
    }

    static void openCamera(Activity activity, int cameraId) {
        closeCamera();
        int id = cameraIdsByFacing.get(cameraId, cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // getRotation gives 0 to 3 quarter turns, so degrees is 0, 90, 180 or 270.
        int degrees = 90 * activity.getWindowManager().getDefaultDisplay().getRotation();
        camera = Camera.open(id);
        // Front cameras are mirrored, so their sum is negated: orientation 270 at rotation 0 gives
        // 90; a back camera with orientation 90 at rotation 0 also gives 90.
        camera.setDisplayOrientation(Camera.CameraInfo.CAMERA_FACING_FRONT == info.facing
                ? (360 - (info.orientation + degrees) % 360) % 360
                : (info.orientation - degrees + 360) % 360);
    }

    static void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    static void startPreview() {
        camera.startPreview();
    }

    static void stopPreview() {
        if (camera != null)
            camera.stopPreview();
    }

    static void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    static Camera.Size getPreviewSize() {
        return camera.getParameters().getPreviewSize();
    }

    static Camera getCamera() {
        return camera;
    }
}
