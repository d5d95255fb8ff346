/*
 * Contract for querying and requesting cancellation, with checkCancel as the polling hook.
 */
package com.ericsson.cms.epgmgmt.job;

public interface CancelChecker {
	void checkCancel();

    void cancel();

    boolean isCanceled();
}
