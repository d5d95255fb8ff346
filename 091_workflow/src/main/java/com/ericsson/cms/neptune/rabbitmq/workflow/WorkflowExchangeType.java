package com.ericsson.cms.neptune.rabbitmq.workflow;

/**
 * An enumeration of RabbitMQ Exchanges required by the Work Flow (notification) of the system.
 */
public enum WorkflowExchangeType {
	
	COMPLETION("cms.exchange.workorder"),
	@Deprecated
	RESUMED("cms.exchange.resumed.wo"),
	@Deprecated
	OTHER("cms.exchange.other.wo"),
	ARCHIVED("cms.exchange.archive.wo"),
	ARCHIVEDDLX("cms.exchange.archived.dlx.wo"),
	ALTERNATIVE("cms.exchange.ae.workorder");
	
	/**
	 * Exchange name declared on the broker; renaming it changes which exchange publishers and
	 * bindings refer to.
	 */
	private final String value;

    private WorkflowExchangeType(final String valueIn) {
        this.value = valueIn;
    }

    /**
     * This method returns the value associated with each enumeration type
     * @return a string value representing the type enumerated
     */
    public String getValue() {
        return value;
    }
    
    /**
     * toString returns the broker name instead of the constant name, so string concatenation and
     * logging yield the exchange name; use name() for the enum identifier.
     */
    @Override
    public String toString() {
        return getValue();
    }

}
