package com.quamerix.btlight;

import android.app.Application;

import cn.drarelin.blelib.AppManager;

import com.path.android.jobqueue.JobManager;

/**
 * The application: holds the BLE manager, whose UUIDs are set here before any CubicBLEDevice is
 * made, and the job manager that sends every command to the lamp.
 */
public class BTLightApp extends Application {

    /**
     * The lamp's UUIDs: notifications come from ffe4 in service ffe0, and writes go to ffe9 in
     * service ffe5.
     */
    public static final String NOTIFY_SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "0000ffe4-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_SERVICE_UUID = "0000ffe5-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000ffe9-0000-1000-8000-00805f9b34fb";

    private static BTLightApp instance;

    public AppManager manager;
    private JobManager jobManager;

    public static BTLightApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance works in every activity. It is null until this runs.
        instance = this;
        manager = new AppManager(this);
        // These must be set before any CubicBLEDevice is made, since the manager hands them on.
        manager.setReadServiceUUID(NOTIFY_SERVICE_UUID);
        manager.setNotifyUUID(NOTIFY_UUID);
        manager.setWriteServiceUUID(WRITE_SERVICE_UUID);
        manager.setWriteUUID(WRITE_UUID);
        jobManager = new JobManager(this);
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public void startJob() {
        jobManager.start();
    }

    public void stopJob() {
        jobManager.stop();
    }
}
