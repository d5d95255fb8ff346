/*
 * Applies the publisher normalization rules for the partner named in the PARTNER_ID header. Before
 * doing so, it stores that id in a thread-local so code on the same thread can read it.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.normalizationrules.IEPGRulesNormalizer;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;

import org.apache.camel.Exchange;
import org.apache.camel.Message;
import org.apache.camel.Processor;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * <pre>
 *  SSCMS EPG Management Subsystem.
 * 
 * EPG normalize rules processor
 * 
 * </pre>
 */
public class PublisherNormalizationProcessor implements Processor {

	private IEPGRulesNormalizer epgRulesNormalizer;

	@Override
	public void process(final Exchange exchange) throws Exception {
		Message inmsg = exchange.getIn();
		// Unboxing to long requires the header to be present; a missing header throws a
		// NullPointerException here.
		long partnerId = inmsg.getHeader("PARTNER_ID", Long.class);
		
		//Set the partner Id for ThreadLocal
		PartnerIdThreadLocal.setPartnerId(partnerId);
		
		epgRulesNormalizer.applyPublisherNormalizationRules(partnerId);
	}

	@Autowired
	public void setEpgRulesNormalizer(final IEPGRulesNormalizer epgRulesNormalizer) {
		this.epgRulesNormalizer = epgRulesNormalizer;
	}

}
