package com.sysavio.neptune.usermgmt.activity;

import java.util.Date;

/**
 * Represents the contents of a log entry of a user activity such as logging
 * in or logging out. 
 * 
 */
public interface IUserActivity {

	/**
	 * Return the name of the current user.
	 * 
	 * @return the name of the current user.
	 */
	public String getUserName();

	/**
	 * Set the name of the current user. It should be viewable using getUserName.
	 * 
	 * @param userName the name of the current user.
	 */
	public void setUserName(String userName);
	
	/**
	 * Return the timestamp of the current activity.
	 * 
	 * @return the timestamp indicating when the activity occurred.
	 */
	public Date getTimestamp();

	/**
	 * Set the timestamp for the current activity.
	 * 
	 * @param timestamp the timestamp indicating when the activity occurred.
	 */
	public void setTimestamp(Date timestamp);

	/**
	 * Return the name of the activity such as "Login".
	 * 
	 * @return the name of the activity. 
	 * 
	 */
	public String getActivityName();

	/**
	 * Set the name of the activity such as "Login".
	 * 
	 * @param name the name of the activity.
	 */
	public void setActivityName(String name);

	/**
	 * Return the description of the activity based on the 
	 * activity that occurred.
	 * 
	 * @return the description for the current user activity.
	 */
	public String getDescription();

	/**
	 * Set the description for the activity.
	 * 
	 * @param description the description for the current user activity.
	 */
	public void setDescription(String description);

	/**
	 * Return whether the user activity was successful.
	 * @return true if the user activity was successful, false otherwise.
	 */
	public boolean isActivitySuccessful();

	/**
	 * Set whether the user activity was successful.
	 * 
	 * @param result true if the user activity was successful, false otherwise.
	 */
	public void setActivitySuccessful(boolean result);
}
