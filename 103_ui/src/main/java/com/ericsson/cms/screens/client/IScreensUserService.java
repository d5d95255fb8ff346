package com.ericsson.cms.screens.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

/**
 * The signed-in user's roles (module_permission names), which the screens' components show or hide
 * their parts by.
 */
@RemoteServiceRelativePath("service/screens/userService")
public interface IScreensUserService extends RemoteService {

	List<String> getUserRoles();
}
