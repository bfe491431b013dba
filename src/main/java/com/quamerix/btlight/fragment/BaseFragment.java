/*
 * Base fragment that looks up the application object and the host activity in onCreate, and gives
 * subclasses a guarded way to send command bytes. sendData asks isConnected, which reads the app's
 * manager. Only when a device is connected does sendData queue a SendCommandJob on the app's job
 * manager.
 */
package com.quamerix.btlight.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.quamerix.btlight.BTLightApp;
import com.quamerix.btlight.activity.ScanActivity;
import com.quamerix.btlight.job.Priority;
import com.quamerix.btlight.job.SendCommandJob;

public class BaseFragment extends Fragment {


    protected BTLightApp app;
    protected Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are set only here, so subclasses must call super.onCreate before sendData
        // or isConnected can work.
        app = BTLightApp.getInstance();
        mContext = getActivity();
    }


    protected void sendData(byte[] datas) {
        // When no device is connected, the bytes are dropped and ScanActivity is opened instead;
        // this method never retries the send.
        if (!isConnected()) {
            startActivity(new Intent(mContext, ScanActivity.class));
            new AlertDialog.Builder(mContext)
                    .setTitle("提示")
                    .setMessage("尚未连接蓝牙设备，是否连接？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(mContext, ScanActivity.class));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create().setCanceledOnTouchOutside(false);
        } else {
            app.getJobManager().addJobInBackground(new SendCommandJob(datas, Priority.MID));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && !isConnected()) {
        }
    }


    protected boolean isConnected() {
        // A device reference that was never set counts as disconnected.
        return app.manager.cubicBLEDevice != null && app.manager.cubicBLEDevice.isConnected();
    }
}
