package com.ericsson.cms.sites.monitoring.common;

import java.util.Date;

/**
 * Runs one task repeatedly on its own thread, starting each run interval milliseconds after the
 * previous one started.
 */
public class SingleTaskTimer<T extends IExecutableTask> extends Thread {
    private T task;
    private long interval;
    private boolean stopThread = false;
    public SingleTaskTimer(long interval, T task) {
        this.task = task;
        this.interval = interval;
    }

    public T getTask() {
        return task;
    }
   
    public void cancel() {
        stopThread = true;
    }

    @Override
    public void run() {
        // stopThread is not volatile, so another thread's cancel may not be seen promptly; a null
        // task ends the loop at once.
        while(stopThread == false && task != null) {
            long startTime = new Date().getTime();
            long nextTime = startTime + interval;
            task.execute();
            long currentTime = new Date().getTime();
            // A run longer than the interval makes diff negative, so the next run starts
            // immediately without sleeping.
            long diff = nextTime - currentTime;
            if(diff > 0) {
                try {
                    sleep(diff);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
