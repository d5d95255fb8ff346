/*
 * Publishes the JVM's thread counts over JMX as a standard MBean. start registers this instance
 * under a fixed name on the platform server and stop removes it. Each attribute read asks the
 * ThreadMXBean again, so the values are live.
 */
package com.mirovio.neptune.mbean;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Shows the JVM's live, peak and daemon thread counts as the MBean
 * "com.mirovio.neptune:type=ThreadCountMonitor" of the platform MBean server, from {@link #start()} to
 * {@link #stop()}.
 */
public class ThreadCountMonitor implements ThreadCountMonitorMBean {

    public static final String OBJECT_NAME = "com.mirovio.neptune:type=ThreadCountMonitor";

    private final ThreadMXBean threads = ManagementFactory.getThreadMXBean();

    public void start() throws JMException {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(OBJECT_NAME);
        // The check makes a repeated start a no-op instead of an InstanceAlreadyExistsException;
        // because the name is fixed, a second monitor's start also does nothing.
        if (!server.isRegistered(name)) {
            server.registerMBean(this, name);
        }
    }

    public void stop() throws JMException {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName name = new ObjectName(OBJECT_NAME);
        // Removes whatever is registered under the name, even when another instance registered it.
        if (server.isRegistered(name)) {
            server.unregisterMBean(name);
        }
    }

    @Override
    public int getThreadCount() {
        return threads.getThreadCount();
    }

    @Override
    public int getPeakThreadCount() {
        return threads.getPeakThreadCount();
    }

    @Override
    public int getDaemonThreadCount() {
        return threads.getDaemonThreadCount();
    }
}
