/*
 * Reports the calling user's name and permissions, read from a thread-local holder that must be
 * filled for the request thread. When no user is set, the result carries a UIUserInfo with nothing
 * copied into it instead of failing.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.authorization.ThreadlocalUserinfo;
import com.ericsson.cms.epgmgmt.authorization.UserInfo;
import com.ericsson.cms.epgmgmt.client.model.UIUserInfo;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.GetUserInfoAction;
import com.ericsson.cms.epgmgmt.shared.UserInfoResult;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class GetUserInfoActionHandler implements ActionHandler<GetUserInfoAction, UserInfoResult> {

	/**
	 * {@inheritDoc}
	 *
	 * @return the class type.
	 */
	@Override
	public Class<GetUserInfoAction> getActionType() {
		return GetUserInfoAction.class;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @param action
	 *            the action.
	 * @throws DispatchException
	 *             - exception.
	 * @return The dispatchable result.
	 */
	@Override
	public UserInfoResult execute(GetUserInfoAction action) throws DispatchException {
		UIUserInfo info = new UIUserInfo();
		// Reads the value stored for the calling thread; a null value is handled below.
		UserInfo userInfo = ThreadlocalUserinfo.getInstance().getUserinfo().get();

		if (userInfo != null) {
			info.setUserName(userInfo.getUsername());
			// Permissions are appended to the list UIUserInfo already holds instead of replacing
			// it.
			info.getPermissions().addAll(userInfo.getPermissions());
		}

		return new UserInfoResult(info);
	}

}
