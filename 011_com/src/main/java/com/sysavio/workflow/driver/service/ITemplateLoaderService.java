package com.sysavio.workflow.driver.service;

import com.sysavio.workflow.core.WorkflowTemplate;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * The deployed workflow templates (latest version of each name), within the licensed number.
 */
public interface ITemplateLoaderService extends Service
{
	/** @return the latest version of the template with this name, or null */
	WorkflowTemplate getTemplateByName( String name );

	/** @return the latest template whose selector key is this key, or null */
	WorkflowTemplate getTemplateBySelectorKey( String key );

	List<WorkflowTemplate> getLatestTemplates();

	/** Deploys the template as the latest version of its name. */
	void deploy( WorkflowTemplate template );
}
