package com.sysavio.workflow.adaptor.conf;

/**
 * Configuration of a handler.
 */
public interface IHandlerConfiguration extends IConfiguration {
}
