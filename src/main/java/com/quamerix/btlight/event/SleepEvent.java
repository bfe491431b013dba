/*
 * Wraps a single boolean flag that is given to the constructor and can be read or replaced
 * afterwards.
 */
package com.quamerix.btlight.event;

public class SleepEvent {

    private boolean isClose;

    public SleepEvent(boolean isClose){
        this.isClose = isClose;
    }

    public boolean isClose() {
        return isClose;
    }

    public void setClose(boolean close) {
        isClose = close;
    }
}
