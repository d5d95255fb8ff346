/*
 * Blocks a user change when the user backs a resource and any of the user's roles lacks the
 * UserTasks module's PerformTask permission. validate finds the resource by user name. A user with
 * no name or no resource passes. Otherwise each role goes through validateRole, which throws
 * UserValidationException to block the change.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserValidityService;
import com.sysavio.neptune.usermgmt.service.UserValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.resourcemanager.entities.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UserValidityService implements IUserValidityService 
{
    public void validate(User user) throws UserValidationException {
        ResourceManagement resourceManagement = ServiceRegistry
                .getDefault().lookup(ResourceManagement.class);
        if(user.getUserName() != null) {
            Resource resource = resourceManagement.getResourceByUser(user.getUserName());
            if(resource == null) {
                return;
            }
            Set<Role> roles = user.getRoles();
            // The first role lacking the permission throws, so roles after it are not checked; a
            // user with no roles passes.
            for(Role role : roles) {
                validateRole(role);
            }
        }
    }
    
    /**
     * Method which checks that the role checked out by a Human resource
     * has the UserTasks module's PerformTask permission.
     */
    private void validateRole(Role role) throws UserValidationException {
        Set<Permission> permissions = role.getPermissions();
        List<String> permissionNames = new ArrayList<String>();
        String moduleName = new String("UserTasks");
        String permissionName = new String("PerformTask");

        // Names are gathered only from UserTasks permissions, so PerformTask under another module
        // does not satisfy the check.
        for(Permission perm: permissions) {
            if(perm.getModule().getName().equals(moduleName)) {
                permissionNames.add(perm.getName());
            }
        }

        if(!permissionNames.contains(permissionName)) {
            throw new UserValidationException("The selected role must contain '" + moduleName + "'" + "-" + "'" + permissionName + "'" + " permission.");
        }
    }
}
