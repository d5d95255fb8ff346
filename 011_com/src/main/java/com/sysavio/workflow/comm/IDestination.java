package com.sysavio.workflow.comm;

/**
 * A device a message is sent to.
 */
public interface IDestination extends IDevice {
}
