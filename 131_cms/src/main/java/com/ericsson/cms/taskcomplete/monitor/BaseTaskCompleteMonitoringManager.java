/*
 * Runs a periodic check on one daemon thread. initMonitor builds a single-thread scheduled
 * executor, asks the subclass for the check runnable and schedules it to run at a fixed rate,
 * starting at once. terminateMonitor shuts that executor down and clears the field, so initMonitor
 * can start a fresh one later. Both methods are synchronized on the instance, so the executor
 * field is created or cleared by one caller at a time. The name, resource name and polling
 * frequency come from setters and are read when the monitor starts.
 */
package com.ericsson.cms.taskcomplete.monitor;

import com.ericsson.cms.prepack.cache.entity.IDistributedObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class BaseTaskCompleteMonitoringManager<T extends IDistributedObject>
        extends AbstractTaskCompleteMonitoringManager<T> {
    private static final Logger logger =
            Logger.getLogger(BaseTaskCompleteMonitoringManager.class);

    private static long DEFAULT_POLLING_FREQUENCY = 60;  // Default is every 60 seconds

    private String monitorName = "TaskCompleteMonitor";
    private long pollinqFrequencySeconds;

    private ScheduledExecutorService taskCompleteChecker = null;
    private String resourceName;

    @Override
    public synchronized void initMonitor() {
        // A second start while one is running only logs a warning, so no second executor is
        // created.
        if (taskCompleteChecker != null) {
            logger.warn("Attempting to start Title Complete Checking Thread for " + resourceName +
                    " when the thread has already been started, ignoring command.");
            return;
        }

        taskCompleteChecker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread	t = Executors.defaultThreadFactory().newThread(r);
                // A daemon thread does not keep the JVM alive if terminateMonitor is never called.
                t.setDaemon(true);
                // The name is read when the thread is made, so setMonitorName must be called
                // before initMonitor to take effect.
                t.setName("taskCompleteChecker-" + getMonitorName());
                return t;
            }
        });
        Runnable command = createTaskCompleteMonitorThread();

        // Zero or a negative value falls back to the default; for example, 0 gives 60 seconds and
        // 30 gives 30.
        long frequency = pollinqFrequencySeconds > 0 ? pollinqFrequencySeconds : DEFAULT_POLLING_FREQUENCY;
        // With one thread, runs never overlap: a run that takes longer than the period delays the
        // next one. If the command throws, the executor runs it no more.
        taskCompleteChecker.scheduleAtFixedRate(command, 0, frequency, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void terminateMonitor() {
        if (taskCompleteChecker != null) {
            // shutdown lets a check already running finish but starts no new ones; this method is
            // synchronized, like initMonitor.
            taskCompleteChecker.shutdown();
            // Cleared so that a later initMonitor is not refused as already started.
            taskCompleteChecker = null;
        }
    }

    protected abstract BaseTaskCompleteMonitor<T> createTaskCompleteMonitorThread();

    public String getMonitorName() {
        return monitorName;
    }


    public void setMonitorName(String monitorName) {
        this.monitorName = monitorName;
    }

    public long getPollinqFrequencySeconds() {
        return pollinqFrequencySeconds;
    }

    public void setPollinqFrequencySeconds(long pollinqFrequencySeconds) {
        this.pollinqFrequencySeconds = pollinqFrequencySeconds;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }
}
