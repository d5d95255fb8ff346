package com.ericsson.cms.epgmgmt.export.worker.future;

/**
 * Result of a consumer task; the name identifies which consumer failed in the log line.
 */
public class ConsumerExportResult extends ExportResult {
	private String consumerName;

	public ConsumerExportResult(boolean result) {
		super(result);
	}

	public ConsumerExportResult(String consumerName, boolean result) {
		super(result);
		this.consumerName = consumerName;
	}

	public String getConsumerName() {
		return consumerName;
	}

	/**
	 * Handling any exception occurred in worker thread, preparing the exception
	 * to throw out of the thread
	 *
	 * @param ex
	 *            the exception
	 */
	public void handleException(final Exception ex) {
		// Never returns normally: the parent logs, marks the result false and throws.
		super.handleException(ex, "Consumer", consumerName);
	}
}
