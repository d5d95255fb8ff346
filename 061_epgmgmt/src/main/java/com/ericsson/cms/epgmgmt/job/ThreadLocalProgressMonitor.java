/*
 * Per-thread holder for the active ProgressMonitor, letting nested code report progress by a
 * static call. AbstractManageableProcessor sets it during process and clears it afterwards; with
 * none set, reports are dropped.
 */
package com.ericsson.cms.epgmgmt.job;

public final class ThreadLocalProgressMonitor {
	
	private static final ThreadLocal<ProgressMonitor> INSTANCE = new ThreadLocal<ProgressMonitor>();
	
	private ThreadLocalProgressMonitor() {
		super();
	}
	
	public static ProgressMonitor get() {
		return INSTANCE.get();
	}
	
	public static void set(final ProgressMonitor progressMonitor) {
		INSTANCE.set(progressMonitor);
	}
	
	public static void reportProgress(final int percentage) {
		final ProgressMonitor progressReporter = INSTANCE.get();
		if (progressReporter != null) {
			progressReporter.setProgress(percentage);
		}
	}
	
}
