package com.sysavio.content.contentclass.service;

import java.util.Map;

import com.sysavio.workflow.core.service.Service;

/**
 * Supplies the content classes a user may choose from.
 */
public interface IContentClassOptionsProvider extends Service {

	/**
	 * @return content class id to name, for the classes the user's partners may use
	 */
	Map<Long, String> getContentClasses(String userName);
}
