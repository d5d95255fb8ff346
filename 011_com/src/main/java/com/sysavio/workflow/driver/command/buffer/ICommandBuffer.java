package com.sysavio.workflow.driver.command.buffer;

/**
 * The JMX view of the delayed commands of one message uid.
 */
public interface ICommandBuffer
{
	String getUid();

	/** @return the number of commands waiting */
	int getSize();
}
