package com.mirovio.neptune.mbean;

/**
 * The JMX view of {@link ThreadCountMonitor}.
 */
public interface ThreadCountMonitorMBean {

    int getThreadCount();

    int getPeakThreadCount();

    int getDaemonThreadCount();
}
