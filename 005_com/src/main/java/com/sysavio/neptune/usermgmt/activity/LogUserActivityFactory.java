/*
 * Builds user activity records stamped with the caller principal's name, or "system" when there is
 * none, and the current time. Each logged activity becomes one pipe-separated info line on the
 * shared activity logger. The factory keeps a single log service instance, so every caller of
 * getUserActivityLogService writes through the same logger.
 */
package com.sysavio.neptune.usermgmt.activity;

import java.util.Date;

import org.apache.log4j.Logger;

import com.sysavio.neptune.util.SecurityInfo;

/**
 * The user activity factory of the server (META-INF/services): activities are of the calling user, now;
 * the activity log is the log category "UserActivityLog", one line an activity.
 */
public class LogUserActivityFactory extends UserActivityFactory {

	static final Logger ACTIVITY_LOG = Logger.getLogger("UserActivityLog");

	private final IUserActivityLogService logService = new IUserActivityLogService() {
		@Override
		public void logActivity(IUserActivity activity) {
			// Example line: "user1 | login | failed | bad password"; when the description is null,
			// its segment and separator are left out.
			ACTIVITY_LOG.info(activity.getUserName() + " | " + activity.getActivityName() + " | "
					+ (activity.isActivitySuccessful() ? "succeeded" : "failed")
					+ (activity.getDescription() == null ? "" : " | " + activity.getDescription()));
		}
	};

	@Override
	public IUserActivity createUserActivity(String activityName, boolean result) {
		// Delegates with a null description, so the log line for this activity ends after the
		// outcome.
		return createUserActivity(activityName, null, result);
	}

	@Override
	public IUserActivity createUserActivity(String activityName, String description, boolean result) {
		String user = SecurityInfo.getCallerPrincipal() == null ? "system" : SecurityInfo.getCallerPrincipal().getName();
		UserActivity activity = new UserActivity(user, new Date(), activityName);
		activity.setDescription(description);
		activity.setActivitySuccessful(result);
		return activity;
	}

	@Override
	public IUserActivityLogService getUserActivityLogService() {
		return logService;
	}
}
