/*
 * Runs a subclass-supplied heartbeat command for one resource on its own single-thread scheduler.
 * startHeartBeatMonitor creates the executor and schedules the command at a fixed rate, and
 * stopHeartBeatMonitor cancels it and shuts the executor down. The future field records whether
 * monitoring is running. The start, stop and query methods all synchronize on the instance, so
 * start and stop cannot interleave.
 */
package com.sysavio.workflow.resourcemanager.mgmt.heartbeat;

import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * An abstract implementation of the Heart Beat Strategy that provides
 * the task scheduling needs.
 */
public abstract class AbstractHeartBeatStrategy extends AbstractBaseHeartBeatStrategy {

    protected ScheduledExecutorService service = null;
    protected ScheduledFuture future = null;

    private static final Logger logger = Logger.getLogger(AbstractHeartBeatStrategy.class);

    private static final long DEFAULT_FREQUENCY = 60;  //--- 60 seconds

    @Override
    public synchronized void startHeartBeatMonitor() {

        final Resource resource = getResource();
        String name = getResourceDisplayName();

        if (future != null) {
            logger.warn("Attempting to start HeartBeat Monitoring for " + name + " when the heartbeats have already been started, ignoring command.");
            return;
        }

        // Every thread this executor creates is named "heartbeat-" followed by the resource name.
        service = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = Executors.defaultThreadFactory().newThread(r);
                t.setName("heartbeat-" + resource.getName());
                return t;
            }
        });

        //--- Determine the command to execute
        Runnable command = getHeartBeatCommand();

        //--- And the frequency that the message(s) should be sent
        Long frequencyValue = resource.getHeartbeatFrequency();
        // A null frequency falls back to 60. For example, a value of 15 runs the command
        // immediately and then every 15 seconds. Zero or a negative value makes
        // scheduleAtFixedRate throw IllegalArgumentException.
        long frequency = (frequencyValue != null) ? frequencyValue.longValue() : DEFAULT_FREQUENCY;

        logger.debug("Starting Heartbeats for " + name + " with frequency: " + frequency + " seconds.");
        future = service.scheduleAtFixedRate(command, 0, frequency, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void stopHeartBeatMonitor() {

        String name = getResourceDisplayName();

        if (future == null) {
            logger.warn("Attempting to stop HeartBeat Monitoring for " + name + " when the heartbeats are not being sent, ignoring command.");
            return;
        }

        logger.debug("Stopping Heartbeats for " + name);
        // cancel(false) lets a heartbeat that is already running finish without being interrupted,
        // and shutdown stops new runs. Clearing both fields lets a later start create a fresh
        // executor.
        boolean result = future.cancel(false);
        future = null;

        service.shutdown();
        service = null;

        logger.debug("Status of attempt to stop the HeartBeat Messages for " + name + ": " + result);
    }

    @Override
    public synchronized boolean isMonitoringHeartBeats() {
        return (future != null);
    }

    protected String getResourceDisplayName() {
        String display = "Resource[id=" + this.getResource().getId() + "]: " + this.getResource().getName();
        return display;
    }


    /**
     * Return the command to be run for a Resource
     */
    protected abstract Runnable getHeartBeatCommand();

}
