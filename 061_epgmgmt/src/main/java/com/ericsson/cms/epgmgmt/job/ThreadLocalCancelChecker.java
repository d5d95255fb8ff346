/*
 * Per-thread holder for the active CancelChecker, so nested code can call checkCancel without a
 * reference; with none set, the check does nothing.
 */
package com.ericsson.cms.epgmgmt.job;

public final class ThreadLocalCancelChecker {
	
	private static final ThreadLocal<CancelChecker> INSTANCE = new ThreadLocal<CancelChecker>();
	
	private ThreadLocalCancelChecker() {
		super();
	}
	
	public static CancelChecker get() {
		return INSTANCE.get();
	}
	
	public static void set(final CancelChecker cancelChecker) {
		INSTANCE.set(cancelChecker);
	}
	
	public static void checkCancel() {
		final CancelChecker cancelChecker = INSTANCE.get();
		if (cancelChecker != null) {
			cancelChecker.checkCancel();
		}
	}
	
}
