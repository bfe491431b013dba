package com.quamerix.btlight.job;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.quamerix.btlight.BTLightApp;

/**
 * Writes one command to the connected lamp. The jobs share one group, so they run one at a time in
 * the order they were added and the chunks of two commands never mix.
 */
public class SendCommandJob extends Job {

    private final byte[] datas;

    public SendCommandJob(byte[] datas, int priority) {
        // Priority orders this job among the others the queue holds.
        super(new Params(priority).groupBy("send"));
        this.datas = datas;
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Throwable {
        BTLightApp app = BTLightApp.getInstance();
        // With no connected device the command is dropped, not kept for later.
        if (app.manager.cubicBLEDevice != null) {
            app.manager.cubicBLEDevice.writeValue(datas);
        }
    }

    @Override
    protected void onCancel() {
    }

    /**
     * A write that throws is not retried.
     */
    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        return false;
    }
}
