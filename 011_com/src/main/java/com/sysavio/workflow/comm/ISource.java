package com.sysavio.workflow.comm;

/**
 * A device a message comes from.
 */
public interface ISource extends IDevice {
}
