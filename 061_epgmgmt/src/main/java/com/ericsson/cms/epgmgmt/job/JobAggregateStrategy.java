/*
 * Groups exchanges as Camel's grouped strategy does and carries the Job and batch size onto the
 * aggregate, so a later AbstractManageableProcessor reading EXCHANGE_JOB_PROPERTY finds the job.
 */
package com.ericsson.cms.epgmgmt.job;

import org.apache.camel.Exchange;
import org.apache.camel.processor.aggregate.GroupedExchangeAggregationStrategy;

/**
 * Job Aggregate Strategy
 *
 */
public class JobAggregateStrategy extends GroupedExchangeAggregationStrategy{

	/*
	 * (non-Javadoc)
	 * @see org.apache.camel.processor.aggregate.AggregationStrategy#aggregate(org.apache.camel.Exchange, org.apache.camel.Exchange)
	 */
	public Exchange aggregate(Exchange oldExchange, Exchange newExchange) {
		Exchange answer = super.aggregate(oldExchange, newExchange);
		// Copied only while absent, so later exchanges do not replace values already on the
		// aggregate.
		if (answer.getProperty("EXCHANGE_JOB_PROPERTY") == null) {
			answer.setProperty("EXCHANGE_JOB_PROPERTY", newExchange.getProperty("EXCHANGE_JOB_PROPERTY"));
			answer.setProperty(Exchange.BATCH_SIZE, newExchange.getProperty(Exchange.BATCH_SIZE));
		}
		return answer;
	}
	
}
