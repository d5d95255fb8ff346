package com.ericsson.cms.neptune.rabbitmq.workflow;

/**
 * An enumeration of RabbitMQ Queues required by the Work Flow (notification) of the system.
 */
public enum WorkflowQueueType {

	COMPLETION("cms.queue.workorder"),
	BY_PASS("cms.queue.bypass.wo"),
	ARCHIVERETRY("cms.queue.archive.retry.wo"),
	ARCHIVE("cms.queue.archive.wo"),
	@Deprecated
	RESUMED("cms.queue.resumed.wo"),
	@Deprecated
	OTHER("cms.queue.other.wo");
	
	/**
	 * Queue name declared on the broker; changing it points consumers at a different queue.
	 */
	private final String value;

    private WorkflowQueueType(final String valueIn) {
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
     * toString returns the queue name, not the constant name, so code that relies on name() or
     * valueOf must not use toString.
     */
    @Override
    public String toString() {
        return getValue();
    }

}
