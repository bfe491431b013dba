/*
 * Gives each activity the application instance and context once onCreate has run. It shows and
 * hides one reusable progress dialog. Byte commands go to the job manager only while a device is
 * connected; otherwise the user is sent to scanning. Permission results are passed on to
 * PermissionUtils.
 */
package com.quamerix.btlight.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quamerix.btlight.BTLightApp;
import com.quamerix.btlight.job.Priority;
import com.quamerix.btlight.job.SendCommandJob;
import com.quamerix.btlight.permission.PermissionUtils;

/**
 * Base for the app's activities: the application instance, the "connecting" dialog, command
 * sending with a connection check as BaseFragment does, and permission results.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so subclasses may use it only after calling super.onCreate.
     */
    protected BTLightApp app;
    protected Context mContext;
    private ProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = BTLightApp.getInstance();
        mContext = this;
    }

    public void showDialog(String title, String message) {
        // The dialog is built once and reused; later calls only change its title and message.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setCanceledOnTouchOutside(false);
        }
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        mDialog.show();
    }

    public void dismissDialog() {
        // Skips the dismiss when the dialog was never built or is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * When no device is connected, this opens the scan screen and drops the data.
     */
    protected void sendData(byte[] datas) {
        if (!isConnected()) {
            startActivity(new Intent(mContext, ScanActivity.class));
        } else {
            // Queued through the application's job manager at Priority.MID; the send itself
            // happens in SendCommandJob.
            app.getJobManager().addJobInBackground(new SendCommandJob(datas, Priority.MID));
        }
    }

    protected boolean isConnected() {
        // The null check comes first, since the manager's device field may be unset and
        // isConnected would then fail.
        return app.manager.cubicBLEDevice != null && app.manager.cubicBLEDevice.isConnected();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result with this activity so PermissionUtils can act on it.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
