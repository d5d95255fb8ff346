/*
 * Blocks a role change when the role is held by a human resource's user and lacks the UserTasks
 * module's PerformTask permission. validate walks the resources under HUMAN_RESOURCE_SYSTEM_ID and
 * loads each resource's user through the injected user manager. Only when that user holds the role
 * does validateRole run, and it throws RoleValidationException to block the change. A role held by
 * no such user passes unchecked.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.rolemgmt.service.IRoleValidityService;
import com.sysavio.neptune.rolemgmt.service.RoleValidationException;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RoleValidityService implements IRoleValidityService
{
    private static final String HUMAN_RESOURCE_SYSTEM_ID = "04";

    public void validate(Role role) throws RoleValidationException {
        Long roleId = role.getId();
        ResourceManagement resourceManagement = ServiceRegistry
                .getDefault().lookup(ResourceManagement.class);
        IUserManager userManager = InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
        List<Resource> humanResources = resourceManagement
                .getResourcesBySystemId(HUMAN_RESOURCE_SYSTEM_ID);
        for(Resource resource: humanResources) {
            String resourceUsername = resource.getUserName();
            User user = userManager.getUser(resourceUsername);
            Set<Role> userRoles = user.getRoles();
            // Roles are matched by id, so a role loaded apart from the user's own set still
            // matches.
            Set<Long> roleIds = new HashSet<Long>();
            for(Role userRole: userRoles) {
                roleIds.add(userRole.getId());
            }
            if(roleIds.contains(roleId)) {
                // Runs once for each resource whose user holds the role; the first failure throws
                // and ends the loop.
                validateRole(role);
            }
        }
    }

    /**
     * Method which checks that the role checked out by a Human resource
     * has the UserTasks module's PerformTask permission.
     */
    private void validateRole(Role role) throws RoleValidationException {
        Set<Permission> permissions = role.getPermissions();
        List<String> permissionNames = new ArrayList<String>();
        String moduleName = new String("UserTasks");
        String permissionName = new String("PerformTask");

        // Only names from the UserTasks module are kept, so PerformTask under another module does
        // not count, and a role with no permissions always fails.
        for(Permission perm: permissions) {
            if(perm.getModule().getName().equals(moduleName)) {
                permissionNames.add(perm.getName());
            }
        }

        if(!permissionNames.contains(permissionName)) {
            throw new RoleValidationException("This role must contain '" + moduleName + "'" + "-" + "'" + permissionName + "'" + " permission.");
        }
    }

}
