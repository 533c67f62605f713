/*
 * Turns the camera's torch on and off through one lazily made shared instance. The camera is
 * opened when the torch goes on and released when it goes off, so a non-null camera field is the
 * only record that the torch is on.
 */
package com.welrovan.smart.android.search.utils;

import android.hardware.Camera;

/**
 * Switches the torch through the platform's camera API. The camera is held only while the torch
 * is on.
 */
public class CameraHandler {
    private static CameraHandler instance;
    private Camera camera;

    /**
     * Synchronized so two first callers cannot each make an instance.
     */
    public static synchronized CameraHandler getCameraHandler() {
        if (instance == null) {
            instance = new CameraHandler();
        }
        return instance;
    }

    public synchronized void setTorchState(boolean on) {
        // The request already matches the state that camera being non-null stands for, so repeated
        // calls neither reopen nor re-release the camera.
        if (on == (camera != null)) {
            return;
        }
        try {
            if (on) {
                camera = Camera.open();
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } else {
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        } catch (RuntimeException e) {
            // A failure at any step, on or off, leaves the camera released and null, so the next
            // call starts again from off.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }
}
