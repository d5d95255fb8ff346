package com.ericsson.cms.neptune.rabbitmq.workflow;

public enum WorkflowExchangeType {

	// This exchange is used for taking workflow completion
	COMPLETION("cms.exchange.workorder"),

	// This exchange is used to publish messages during resumption
	@Deprecated
	RESUMED("cms.exchange.resumed.wo"),

	// Publish messages which are orphan
	@Deprecated
	OTHER("cms.exchange.other.wo"),

	// Exchange used for archiving WOs
	ARCHIVED("cms.exchange.archive.wo"),
	
    // Exchage used for dead lettering archiving WOs
	ARCHIVEDDLX("cms.exchange.archived.dlx.wo"),
	
	ALTERNATIVE("cms.exchange.ae.workorder"),

	RESOURCE_STATUS("cms.exchange.resource.status");
	
	/**
	 * Changing a value changes the exchange name the interface constants resolve to.
	 */
	private final String value;

	private WorkflowExchangeType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Returns the broker-side name, not the constant's name, so ARCHIVED prints as
	 * "cms.exchange.archive.wo".
	 */
	public String toString() {
		return this.getValue();
	}
}
