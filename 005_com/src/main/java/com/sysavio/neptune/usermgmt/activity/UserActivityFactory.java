package com.sysavio.neptune.usermgmt.activity;

import java.util.ServiceLoader;

/**
 * Defines an abstract factory for creating the various 
 * UserActivity services. 
 * 
 */
public abstract class UserActivityFactory {

	/**
	 * Define static method for getting a UserActivityFactory
	 * instance which can then provide all of the user activity 
	 * services.
	 * 
	 * @return the first UserActivityFactory implementation found
	 * through the <code>ServiceLoader</code>.
	 * 
	 */
	public static final UserActivityFactory getInstance() {

		// A new ServiceLoader is created on every call, so each call can return a fresh provider
		// instance; UserActivityLogger caches the result to avoid repeating this lookup.
		ServiceLoader<UserActivityFactory> loader = null;

		loader = ServiceLoader.load(UserActivityFactory.class);

		UserActivityFactory factory = null;

		// Only the first provider found on the class path is used; any further implementations are
		// ignored and their order depends on class path order.
		if (loader.iterator().hasNext()) {
			factory = loader.iterator().next();
		} else {
			String msg = "No " + UserActivityFactory.class.getName()
					+ " implementation could be found.";
			// Unchecked, so a missing provider surfaces at the first call rather than at class
			// loading.
			throw new RuntimeException(msg);
		}

		return factory;
	}

	/**
	 * Create a user activity with the name specified.
	 *  
	 * @param activityName the name of the activity to log.
	 * @param result the result of the activity, successful or failed.
	 * @return the next user activity using the current user as the user
	 * name and the current time as the timestamp.
	 */
	public abstract IUserActivity createUserActivity(String activityName, boolean result);

	/**
	 * Create a user activity using the input information including
	 * the description specified. 
	 *  
	 * @param activityName the name of the activity to log.
	 * @param description the description of the activity to display
	 * and include in the log. 
	 * @param result the result of the activity, successful or failed.
	 * @return the next user activity using the current user as the user
	 * name and the current time as the timestamp.
	 */
	public abstract IUserActivity createUserActivity(String activityName,
			String description, boolean result);

	/**
	 * Return the user activity log service which can be used to
	 * manage tracking user activity.
	 * 
	 * @return the user activity log service.
	 */
	public abstract IUserActivityLogService getUserActivityLogService();
}
