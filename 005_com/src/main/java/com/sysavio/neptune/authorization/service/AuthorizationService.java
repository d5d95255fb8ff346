/*
 * Answers permission questions for the calling user by loading that user's record, by the caller
 * principal's name, and flattening the permissions of all its roles into value objects. Every
 * check goes through getAuthorizedPermissions, so each call runs the user query again and nothing
 * is cached between calls. The name checks compare against "module_permission" strings built with
 * the same separator, and the module views regroup that same flat set by module name.
 */
package com.sysavio.neptune.authorization.service;

import com.sysavio.neptune.authorization.entity.BasicModule;
import com.sysavio.neptune.authorization.entity.BasicPermission;
import com.sysavio.neptune.authorization.entity.IModule;
import com.sysavio.neptune.authorization.entity.IPermission;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.util.SecurityInfo;

import java.security.Principal;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

/**
 * The Neptune authorization service (cms/AuthorizationService/local): the permissions of the calling user
 * are those of the roles it holds (CMS_USER, CMS_USERROLES, CMS_ROLEPERMISSIONS). A permission is named
 * "&lt;module&gt;_&lt;permission&gt;", e.g. "EPGManager_View".
 */
@Stateless(name = "AuthorizationService")
@Local(IAuthorizationService.class)
public class AuthorizationService implements IAuthorizationService {

    private static final String SEPARATOR = "_";

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager em;

    @Override
    public String getUserName() {
        Principal principal = SecurityInfo.getCallerPrincipal();
        // Null when no caller principal is set, which makes every permission lookup below come
        // back empty.
        return principal == null ? null : principal.getName();
    }

    @Override
    public boolean isAuthorized(String permissionName) {
        // Despite its name, getAuthorizedRoles holds joined permission names, so the argument must
        // already be in module-first form, e.g. module "EPG" with permission "Edit" must be passed
        // as "EPG_Edit".
        return getAuthorizedRoles().contains(permissionName);
    }

    @Override
    public boolean isAuthorized(String permissionName, String moduleName) {
        // The argument order is permission then module, but the joined name puts the module first.
        return isAuthorized(moduleName + SEPARATOR + permissionName);
    }

    @Override
    public boolean isAuthorized(IPermission permission) {
        return isAuthorized(permission.getName(), permission.getModuleName());
    }

    @Override
    public Set<String> getAuthorizedRoles() {
        Set<String> names = new HashSet<String>();
        for (IPermission permission : getAuthorizedPermissions()) {
            names.add(permission.getModuleName() + SEPARATOR + permission.getName());
        }
        return names;
    }

    @Override
    public Set<IPermission> getAuthorizedPermissions() {
        Set<IPermission> permissions = new HashSet<IPermission>();
        User user = getUser();
        // An unknown or inactive user gets an empty set rather than an error, so every check for
        // that caller answers false.
        if (user == null || !user.isActive()) {
            return permissions;
        }
        for (Role role : user.getRoles()) {
            for (Permission permission : role.getPermissions()) {
                permissions.add(new BasicPermission(permission.getName(), permission.getDisplayName(),
                        permission.getModule().getName()));
            }
        }
        return permissions;
    }

    @Override
    public Set<IModule> getAuthorizedPermissionsByModule() {
        Map<String, IModule> modules = new LinkedHashMap<String, IModule>();
        for (IPermission permission : getAuthorizedPermissions()) {
            IModule module = modules.get(permission.getModuleName());
            if (module == null) {
                // Only the module name is known here, so it also serves as the display name.
                module = new BasicModule(permission.getModuleName(), permission.getModuleName());
                modules.put(permission.getModuleName(), module);
            }
            module.getPermissions().add(permission);
        }
        // The insertion order kept by the map is lost in the HashSet.
        return new HashSet<IModule>(modules.values());
    }

    @Override
    public IModule getAuthorizedPermissionsByModule(String moduleName) {
        for (IModule module : getAuthorizedPermissionsByModule()) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        // Also null when the user holds none of that module's permissions, since modules are built
        // only from granted permissions.
        return null;
    }

    private User getUser() {
        String userName = getUserName();
        if (userName == null) {
            return null;
        }
        List<User> users = em.createNamedQuery("User.FindByName", User.class).setParameter("userName", userName)
                .getResultList();
        // Takes the first match when the query returns several, and null when the name is not
        // found.
        return users.isEmpty() ? null : users.get(0);
    }
}
