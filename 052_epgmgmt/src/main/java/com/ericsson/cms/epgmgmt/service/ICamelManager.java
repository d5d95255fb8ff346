/*
 * Holds a settable Camel context and reports whether it runs. Task and enhance routes are created
 * from a job and removed by task.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.Task;

import org.apache.camel.CamelContext;

public interface ICamelManager {
	boolean isCamelRunning();

	CamelContext getCamelContext();

	void setCamelContext(CamelContext camelContext);

	void removeTaskRoute(Task provider) throws Exception;

	void createTaskRoute(IJob job) throws Exception;

	void createEnhanceRoute(IJob job) throws Exception;

	void removeEnhanceRoute(Task task) throws Exception;
}
