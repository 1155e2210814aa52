/*
 * Runnable whose run method does nothing when executed.
 */
package com.welvilin.sdk.newapi.task;

public class TimingLoginTask implements Runnable{

    @Override
    public void run() {
    }

}
