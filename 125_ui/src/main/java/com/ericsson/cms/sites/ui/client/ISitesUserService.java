package com.ericsson.cms.sites.ui.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

/**
 * The signed-in user of the Sites screens: the name and the roles ("Sites_View", ...) the screens
 * show their parts by.
 */
@RemoteServiceRelativePath("service/sites/ISitesUserService")
public interface ISitesUserService extends RemoteService
{
    /**
     * @return the user name, then the user's roles
     */
    List<String> getUserRoles() throws NeptuneException;
}
