package com.ericsson.cms.sites.monitoring.common;

/**
 * A listener for status query threads for sending notifications when calls are started and completed so that the listener can keep track of how many actions are currently in progress.
 */
public interface IStatusListener {
    /**
     * Event that fires when a status query thread has started query items.
     *
     * @param sender
     *      The sender of the notification
     */
    void callStarted(IStatusQueryThread sender);

    /**
     * Event that fires when a status query thread has completed query items.
     *
     * @param sender
     *      The sender of the notification.
     */
    void callCompleted(IStatusQueryThread sender);
}
