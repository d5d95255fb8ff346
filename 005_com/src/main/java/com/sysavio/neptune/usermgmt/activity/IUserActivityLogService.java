package com.sysavio.neptune.usermgmt.activity;

/**
 * Defines the service which can be used to persist user activity
 * such as login or logout activity. It supports logging the activity
 * specified by the input.
 */
public interface IUserActivityLogService {

	/**
	 * Log the activity specified by the UserActivity input.
	 * 
	 * @param activity the <code>IUserActivity</code> to log.
	 */
	public void logActivity(IUserActivity activity);
}
