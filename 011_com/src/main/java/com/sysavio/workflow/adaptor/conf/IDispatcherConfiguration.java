package com.sysavio.workflow.adaptor.conf;

/**
 * Configuration of a dispatcher.
 */
public interface IDispatcherConfiguration extends IConfiguration {

	/**
	 * @return true when one dispatcher instance is kept per destination
	 */
	boolean isStateful();
}
