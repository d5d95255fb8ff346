package com.ericsson.cms.epgmgmt.camel.processor.strategy;

import org.apache.camel.Exchange;
import org.apache.camel.processor.aggregate.AggregationStrategy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VariantResultFilesAggregationStrategy implements AggregationStrategy {
	private static Logger logger = LoggerFactory.getLogger(VariantResultFilesAggregationStrategy.class);

	/**
	 * <p>
	 * Title: aggregate
	 * </p>
	 * <p>
	 * Description: It simply returns the newExchange as the aggregated result.
	 * </p>
	 * 
	 * @param oldExchange
	 * @param newExchange
	 * @return Exchange
	 * @see org.apache.camel.processor.aggregate.AggregationStrategy#aggregate(org.apache.camel.Exchange,
	 *      org.apache.camel.Exchange)
	 */
	public Exchange aggregate(Exchange oldExchange, Exchange newExchange) {
		logger.debug("Getting into aggregate()...");
		// The last exchange to arrive always wins. Each call drops oldExchange, which is null on
		// the first call, so only the final exchange survives the aggregation.
		return newExchange;
	}
}
