package com.ericsson.cms.screens.server;

import com.ericsson.cms.screens.client.IScreensUserService;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives the screens the calling user's roles from the portal's authorization service.
 */
public class ScreensUserServiceImpl implements IScreensUserService, NeptuneRemoteService {

	public List<String> getUserRoles() {
		return new ArrayList<String>(NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles());
	}

	public String getRelativePath() {
		return "service/screens/userService";
	}

	public Class<?> getServiceImplementation() {
		return getClass();
	}
}
