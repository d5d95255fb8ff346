/*
 * Runs one end-to-end workorder check. It creates a workorder via Creator, then polls StatusFinder
 * about once a second. Polling stops when the status translates to success or error, the status is
 * blank, a lookup throws, the thread is interrupted, or the timeout passes. These outcomes come
 * back as a WOTestResult code, while a failure inside Creator.create propagates as
 * RuntimeException.
 */
package com.ericsson.cms.test.wo;

import com.ericsson.cms.test.wo.WOTestResult.Code;
import com.sysavio.workflow.message.IMessageKey;

import java.util.Map;

import org.apache.log4j.Logger;

public class WOTester {
	private static final Logger logger = Logger.getLogger(WOTester.class);
	/** Sleep will be performed in between the status checking requests */
	private static final long SLEEP_TIME_MS = 1000;
	
	/**
	 * Creates a workorder and polls its status until it completes, fails or times out.
	 * 
	 * @param templateName
	 * @param params
	 * @param timeoutSeconds
	 * @return
	 */
	public static WOTestResult test(String templateName,
									Map<String, String> params,
									long timeoutSeconds) {
		// For example, 30 seconds becomes 30000 ms. The do-while still polls once even when the
		// timeout is 0.
		long timeoutMS = timeoutSeconds * 1000;
		IMessageKey woRefKey = Creator.create(templateName, params);
		logger.info("Workorder [" + woRefKey + "] created for template: " + templateName);
		long startTime = System.currentTimeMillis();
		String statusStr;
		do {
			try {
				statusStr = StatusFinder.find(woRefKey);
				logger.debug("Status for " + woRefKey + ": " + statusStr);
				if (statusStr == null || statusStr.trim().isEmpty()) {
					return new WOTestResult(Code.FAILURE, "The status [" + statusStr +
												"] returned by Workflow System for workorder [" +
												woRefKey + "] is empty.");
				}
				// Any other non-blank string translates to null, so polling continues; blank
				// strings were rejected above.
				WorkOrderStatus status = WorkOrderStatus.translate(statusStr);
				if (status == WorkOrderStatus.SUCCESS) {
					return new WOTestResult(Code.SUCCESS);
				} else if (status == WorkOrderStatus.ERROR) {
					return new WOTestResult(Code.FAILURE,
							"Workorder [" + woRefKey + "] Failed");
				}
			} catch (Exception e) {
				String message= "Unable to get the status of workorder: [" + woRefKey + "]";
				logger.error(message, e);
				return new WOTestResult(Code.FAILURE,
						message + " | Reason: " + e.getMessage());
			}
			try {
				Thread.sleep(SLEEP_TIME_MS);
			} catch (InterruptedException e) {
				logger.warn("Sleep was interrupted.");
				// Restores the interrupt flag so the caller can still see the interruption.
				Thread.currentThread().interrupt();
				return new WOTestResult(Code.FAILURE,
						"Status polling for workorder [" + woRefKey + "] was interrupted");
			}
		} while ((System.currentTimeMillis() - startTime) < timeoutMS);
		// The message carries the last status seen before time ran out.
		return new WOTestResult(Code.TIMEOUT, "Workorder [" + woRefKey + "] " + statusStr);
	}
}
