/*
 * Serves the calling user's permission names over RPC at service/neptuneSecurityService and reads
 * them from the authorization service on each call.
 */
package com.sysavio.neptune.widgettoolkit.server.security;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.security.INeptuneSecurityService;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;

/** The calling user's permissions, as the authorization service grants them. */
public class NeptuneSecurityServiceImpl implements INeptuneSecurityService, NeptuneRemoteService {

    @Override
    public String getRelativePath() {
        return "service/neptuneSecurityService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        // getClass() makes a subclass serve as its own implementation class.
        return getClass();
    }

    @Override
    public List<String> getUserPermissions() {
        IAuthorizationService service = NeptuneAuthorizationManager.getAuthorizationService();
        // Without an authorization service the user has no permissions, so the result is an empty
        // list, not null; otherwise the roles are copied into a new list.
        return service == null ? new ArrayList<String>() : new ArrayList<String>(service.getAuthorizedRoles());
    }
}
