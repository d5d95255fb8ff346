/*
 * Callbacks a status query thread makes around each poll and when asset statuses change.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.util.List;

public interface IStatusListener {
    void callStarted(IStatusQueryThread thread);
    void callCompleted(IStatusQueryThread queryThread);
    void statusChanged(IStatusQueryThread queryThread, List<? extends IAssetStatusBean> statusChanges);
}
