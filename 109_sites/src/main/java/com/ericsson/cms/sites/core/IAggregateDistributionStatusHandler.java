package com.ericsson.cms.sites.core;

/**
 * Collects the "distribution status changed" events of master titles and has the aggregated
 * distribution status of each master title recomputed once its events settle.
 */
public interface IAggregateDistributionStatusHandler {

	/**
	 * Publishes a distribution status change event for the master title.
	 */
	void sendAggregateDistributionStatusEvent(Long masterTitleId);
}
