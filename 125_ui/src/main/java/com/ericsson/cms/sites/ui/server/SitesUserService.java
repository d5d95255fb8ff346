package com.ericsson.cms.sites.ui.server;

import com.ericsson.cms.sites.ui.client.ISitesUserService;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.jboss.security.SecurityContextAssociation;

/**
 * The Sites screens' user: the caller's name and the roles the portal's authorization service grants.
 */
public class SitesUserService implements ISitesUserService, NeptuneRemoteService
{
    @Override
    public String getRelativePath()
    {
        return "service/sites/ISitesUserService";
    }

    @Override
    public Class<?> getServiceImplementation()
    {
        return getClass();
    }

    @Override
    public List<String> getUserRoles()
    {
        Principal caller = SecurityContextAssociation.getPrincipal();
        List<String> result = new ArrayList<String>();
        result.add(caller == null ? null : caller.getName());
        result.addAll(new TreeSet<String>(NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles()));
        return result;
    }
}
