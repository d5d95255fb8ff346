package com.ericsson.cms.epgmgmt.authorization;

/**
 * 
 * This class provides the common Authorization and Security functions.
 * 
 */
public class AuthorizationService implements IAuthorizationService {

	@Override
	public String getUsername() {
		// With no UserInfo bound to this thread, this returns null, which marks an anonymous
		// request.
		UserInfo info = ThreadlocalUserinfo.getInstance().getUserinfo().get();
		return info == null ? null : info.getUsername();
	}

}
