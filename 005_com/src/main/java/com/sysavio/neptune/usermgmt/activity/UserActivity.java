package com.sysavio.neptune.usermgmt.activity;

import java.util.Date;

/**
 * Represents the data to store for user activity such
 * as logging in or out.
 * 
 */
public class UserActivity implements IUserActivity {

	private String userName;
	private Date timestamp;
	private String activityName;
	private String description;
	private boolean activitySuccessful;

	/**
	 * Instantiate a UserActivity.
	 */
	public UserActivity() {
	}

	/**
	 * Instantiate a UserActivity.
	 * 
	 * @param userName the name of the current user.
	 * @param timestamp the timestamp indicating when the activity occurred.
	 * @param activityName the name of the current activity.
	 */
	public UserActivity(String userName, Date timestamp, String activityName) {
		// The description stays null and activitySuccessful stays false until set through their
		// setters.
		this.userName = userName;
		this.timestamp = timestamp;
		this.activityName = activityName;
	}

	@Override
	public String getUserName() {
		return userName;
	}

	@Override
	public void setUserName(String userName) {
		this.userName = userName;
	}

	@Override
	public Date getTimestamp() {
		return timestamp;
	}

	@Override
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String getActivityName() {
		return activityName;
	}

	@Override
	public void setActivityName(String name) {
		this.activityName = name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean isActivitySuccessful() {
		return activitySuccessful;
	}

	@Override
	public void setActivitySuccessful(boolean result) {
		this.activitySuccessful = result;
	}

	@Override
	public String toString() {
		// Null fields are printed as "null" by StringBuilder.append, so this is usable for any
		// partially filled activity in log messages.
		StringBuilder desc = new StringBuilder();
		desc.append("User Activity[");
		desc.append("user: ").append(getUserName());
		desc.append(", timestamp: ").append(getTimestamp());
		desc.append(", activity: ").append(getActivityName());
		desc.append(", result: ").append(isActivitySuccessful());
		desc.append(", description: ").append(getDescription());
		desc.append("]");
		return desc.toString();
	}
}
