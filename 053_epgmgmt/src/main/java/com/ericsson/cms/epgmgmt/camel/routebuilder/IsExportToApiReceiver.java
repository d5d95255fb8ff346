/*
 * Camel predicate that matches when the Job held in the EXCHANGE_JOB_PROPERTY exchange property
 * targets an endpoint type that EndpointSchemaEnum counts as an API receiver.
 */
package com.ericsson.cms.epgmgmt.camel.routebuilder;

import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.service.IJob;

import org.apache.camel.Exchange;
import org.apache.camel.Predicate;

public class IsExportToApiReceiver implements Predicate {

		/** {@inheritDoc} */
		@Override
		public boolean matches(Exchange exchange) {
			IJob job = exchange.getProperty("EXCHANGE_JOB_PROPERTY", Job.class);
			EndpointSchemaEnum endpointType = job.getTask().getEndpoint().getEndpointType();
			return EndpointSchemaEnum.isApiReceiver(endpointType);
		}
}
