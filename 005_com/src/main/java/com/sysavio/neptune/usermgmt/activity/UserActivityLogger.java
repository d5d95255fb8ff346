package com.sysavio.neptune.usermgmt.activity;

import org.apache.log4j.Logger;

/**
 * Utility class used to track user activity in the 
 * Neptune CMS system.
 * 
 */
public final class UserActivityLogger {
	
	private static final Logger logger = Logger.getLogger(
    		UserActivityLogger.class);

	/**
	 * Lazily filled by getUserActivityFactory and then reused for the life of the class; it is
	 * never reset, so a lookup failure is retried on the next call.
	 */
	private static UserActivityFactory factory = null;
	
	/**
	 * Prevent instantiation.
	 */
	private UserActivityLogger() {
	}

	/**
	 * Create an instance of an IUserActivity that can be logged.
	 * 
	 * @param activityName the name of the activity to log.
	 * 
	 * @param result the success or failed result of the activity.
	 * 
	 * @return the user activity for the activity specified.
	 */
	public static IUserActivity createUserActivity(String activityName, boolean result) {
        // Unlike logUserActivity, this lets a RuntimeException from a missing factory propagate to
        // the caller.
        return getUserActivityFactory().createUserActivity(activityName, result);
	}
	
	/**
	 * Create an instance of an IUserActivity that can be logged.
	 * 
	 * @param activityName the name of the activity to log.
	 * 
	 * @param description the description of the activity.
	 *
	 * @param result the success or failed result of the activity.
	 *
	 * @return the user activity for the activity specified.
	 */
	public static IUserActivity createUserActivity(String activityName, 
			String description, boolean result) {
        return getUserActivityFactory().createUserActivity(activityName, 
        		description, result);
	}

	/**
	 * Log the user activity specified in the input.
	 * 
	 * @param activity the activity to persist in the active log store.
	 *  
	 * @return true if the activity was successfully logged, false otherwise.
	 */
	public static boolean logUserActivity(IUserActivity activity) {
		// Logging failures are swallowed so that recording an activity never aborts the user
		// operation being recorded; callers see only the false return.
		try {
			getUserActivityFactory().
				getUserActivityLogService().logActivity(activity);
			
			return true;
			
		} catch(RuntimeException e) {
			logger.error("Error logging " + activity + 
					", error: " + e.toString(), e);
		}
        
		return false;
	}

	/**
	 * Log the user activity specified with the input attributes.
	 * 
	 * @param activityName the name of the activity.
	 *  
	 * @param result the result of the activity.
	 * 
	 * @return true if the activity was successfully logged, false otherwise.
	 */
	public static boolean logUserActivity(String activityName, boolean result) {
		try {
			// Creation is inside the try so that a missing factory or a failing createUserActivity
			// is also reported as false instead of thrown.
			IUserActivity activity = createUserActivity(activityName, result);
			return logUserActivity(activity);
			
		} catch(RuntimeException e) {
			logger.error("Error logging User Activity[activityName: " + 
					activityName + "] for current user, error: " + 
					e.getLocalizedMessage(), e);
		}
        
		return false;
	}
	
	/**
	 * Log the user activity specified with the input attributes.
	 * 
	 * @param activityName the name of the activity.
	 *
	 * @param description the description for the activity.
	 * 
	 * @param result the result of the activity.
	 * 
	 * @return true if the activity was successfully logged, false otherwise.
	 */
	public static boolean logUserActivity(String activityName, 
			String description, boolean result) {
		try {
			IUserActivity activity = createUserActivity(
					activityName, description, result);
			return logUserActivity(activity);
			
		} catch(RuntimeException e) {
			logger.error("Error logging User Activity[activityName: " + 
					activityName + "] for current user, error: " + 
					e.getLocalizedMessage(), e);
		}
        
		return false;
	}
	
	/**
	 * Return the single instance of the user activity factory.
	 * 
	 * @return the one instance of the factory.
	 */
	private static synchronized UserActivityFactory getUserActivityFactory() {
		
		// The method is synchronized, so concurrent first calls create only one factory.
		if(UserActivityLogger.factory == null) {
			UserActivityLogger.factory = UserActivityFactory.getInstance();
		}
		
		return UserActivityLogger.factory;
	}
}
