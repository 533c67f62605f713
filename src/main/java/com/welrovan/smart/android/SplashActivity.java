/*
 * Decides whether the user goes straight on to the Launcher. When PermisssionUtils reports that
 * every permission is granted, start opens the Launcher and finishes this activity. Otherwise the
 * read-more dialog shows and works through the IOnPermissionActivity callbacks to check or request
 * permissions. Every permission result and every activity result then calls start, whether or not
 * access was granted, so answering a request always moves on to the Launcher.
 */
package com.welrovan.smart.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.welrovan.smart.android.utils.PermisssionUtils;

/**
 * The app's entry: with every runtime permission granted it opens the Launcher at once, else it
 * shows the read-more permission dialog first.
 */
public class SplashActivity extends Activity implements PermisssionUtils.IOnPermissionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermisssionUtils.hasAllPermissionEnabled(this)) {
            start();
        } else {
            PermisssionUtils.showReadMoreDialog(this);
        }
    }

    @Override
    public boolean hasPermissions() {
        return PermisssionUtils.hasAllPermissionEnabled(this);
    }

    /**
     * Runs the next step of the all-permissions flow, and opens app settings when that asks for it.
     */
    @Override
    public void requestPermisssion() {
        if (PermisssionUtils.onApplyAllPermissionRequest(this)) {
            PermisssionUtils.openSetting(this);
        }
    }

    public void requestStoragePermission() {
        // The result comes back through onRequestPermissionsResult below, which starts the
        // Launcher whatever was granted.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS_CHECK);
    }

    public void start() {
        startActivity(new Intent(this, Launcher.class));
        // finish takes the splash off the back stack, so Back from the Launcher does not return
        // here.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermisssionUtils sees the result first, and only then does the handler start the
        // Launcher.
        PermisssionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        onRequestPermissionsResultHandle(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultHandle(requestCode, resultCode, data);
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // Any result starts the Launcher, including a return from the settings page; the request
        // code and result code are not checked.
        start();
        return true;
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String[] permissions, int[] grantResults) {
        // Grant or denial alike leads on to the Launcher.
        start();
        return true;
    }
}
