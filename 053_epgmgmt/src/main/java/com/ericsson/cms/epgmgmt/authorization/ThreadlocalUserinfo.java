package com.ericsson.cms.epgmgmt.authorization;

/**
 * 
 * This class provide static UserInfo object for each request.
 */
public class ThreadlocalUserinfo {

	/** static single instance. */
	private static ThreadlocalUserinfo instance = null;

	/** userinfo for each request. */
	private static ThreadLocal<UserInfo> userinfo;

	private ThreadlocalUserinfo() {
		// Sets the static field. getInstance builds only one instance, so every thread shares this
		// ThreadLocal but sees only its own value.
		userinfo = new ThreadLocal<UserInfo>();
	}

	/**
	 * get the static single instance.
	 *
	 * @return the instance
	 */
	public synchronized static ThreadlocalUserinfo getInstance() {
		if (instance == null) {
			instance = new ThreadlocalUserinfo();
		}
		return instance;
	}

	/**
	 * Gets the userinfo thread local.
	 *
	 * @return the userinfo thread local
	 */
	public ThreadLocal<UserInfo> getUserinfo() {
		return userinfo;
	}
}
