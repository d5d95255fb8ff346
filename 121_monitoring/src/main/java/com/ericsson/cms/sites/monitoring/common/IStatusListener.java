package com.ericsson.cms.sites.monitoring.common;

import java.util.List;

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

    /**
     * Event that fires when a status query thread found asset statuses that changed. A listener
     * that does not report statuses (title discovery) has nothing to do with them.
     *
     * @param sender
     *      The sender of the notification.
     * @param statusChanges
     *      The changed statuses.
     */
    default void statusChanged(IStatusQueryThread sender, List<? extends IAssetStatusBean> statusChanges) {
    }
}
