/*
 * Builds detached copies of User and Role entities and reduces a role set to its names. copyUser
 * copies the scalar fields, then passes each role through the one-argument copyRole, which
 * delegates with isShallow true, so roles on a copied user never carry permissions. Each method
 * returns null for null input.
 */
package com.sysavio.neptune.util;

import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;

import java.util.HashSet;
import java.util.Set;

public class EntityUtil {

    private EntityUtil() {
    }

    /**
     * Roles with equal names collapse into one entry, and a null set yields null rather than an
     * empty set.
     */
    public static Set<String> toStringSet(
            Set<Role> roles) {
        if (roles == null) {
            return null;
        }
        Set<String> set = new HashSet<String>(roles.size());
        for (Role role : roles) {
            set.add(role.getName());
        }
        return set;
    }

    public static User copyUser(
            User user) {
        if (user == null) {
            return null;
        }
        User u = new User();
        u.setId(user.getId());
        u.setExternalKey(user.getExternalKey());
        u.setUserName(user.getUserName());
        u.setPassword(user.getPassword());
        u.setPasswordModifiedDate(user.getPasswordModifiedDate());
        u.setActive(user.isActive());
        u.setFirstName(user.getFirstName());
        u.setLastName(user.getLastName());
        u.setEmail(user.getEmail());
        u.setPhone(user.getPhone());
        u.setExtension(user.getExtension());
        u.setEmployeeId(user.getEmployeeId());
        u.setDepartment(user.getDepartment());
        u.setLocation(user.getLocation());
        u.setHidden(user.isHidden());
        u.setSyncDate(user.getSyncDate());

        // A null role set on the source stays unset on the copy rather than becoming empty.
        if (user.getRoles() != null) {
            Set<Role> roles = new HashSet<Role>(user.getRoles().size());
            for (Role r : user.getRoles()) {
                roles.add(copyRole(r));
            }
            u.setRoles(roles);
        }
        return u;
    }

    public static Role copyRole(
            Role role) {
        return copyRole(role, true);
    }

    /**
     * With isShallow false, each permission is rebuilt from its id, display name and name into a
     * new set; with true, or when permissions are null, the copy's permissions are not set.
     */
    public static Role copyRole(
            Role role, boolean isShallow) {
        if (role == null) {
            return null;
        }
        Role r = new Role();
        r.setId(role.getId());
        r.setName(role.getName());
        r.setDescription(role.getDescription());

        if (!isShallow
                && role.getPermissions() != null) {
            Set<Permission> permissions = new HashSet<Permission>(role.getPermissions().size());
            for (Permission permission : role.getPermissions()) {
                Permission p = new Permission();
                p.setId(permission.getId());
                p.setDisplayName(permission.getDisplayName());
                p.setName(permission.getName());
                permissions.add(p);
            }
            r.setPermissions(permissions);
        }
        return r;
    }
}
