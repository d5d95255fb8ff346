package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;

import java.util.Set;

import javax.ejb.Local;

@Local
public interface IAuthorizationService {
    /**
     * Returns the user name of the user
     * being authorized by this service.
     * 
     * @return authenticated user name
     */
    String getUserName();

    boolean isAuthorized(String permissionName);

    /**
     * Checks a permission within the named module.
     */
    boolean isAuthorized(String permissionName, String moduleName);

    boolean isAuthorized(IPermission permission);

    Set<String> getAuthorizedRoles();

    Set<IPermission> getAuthorizedPermissions();

    /**
     * Authorized permissions grouped into one module per entry.
     */
    Set<IModule> getAuthorizedPermissionsByModule();

    /**
     * Authorized permissions of the given module only.
     */
    IModule getAuthorizedPermissionsByModule(String moduleName);
}
