package com.sysavio.workflow.adaptor.conf;

/**
 * Well-known dispatcher parameters; the parameter name is the constant's name.
 */
public enum DispatcherParameter {
	/** class of the dispatcher */
	CLASS_NAME,
	/** URL the dispatcher sends to, in place of the request's destination */
	DESTINATION,
	/** HTTP Content-Type of the request */
	CONTENT_TYPE,
	/** SOAPAction header of the request */
	SOAP_ACTION,
	/** seconds between two tries */
	ADAPTOR_RETRY_INTERVAL,
	/** further tries after the first failed one */
	ADAPTOR_RETRY_MAX,
	/** "true" keeps one dispatcher per destination */
	STATEFUL
}
