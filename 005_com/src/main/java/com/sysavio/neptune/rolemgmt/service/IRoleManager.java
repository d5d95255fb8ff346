package com.sysavio.neptune.rolemgmt.service;

import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.validation.ValidationException;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Defines the service for managing roles.
 *
 */
public interface IRoleManager {

    /**
     * Get a list of all configured Roles for the Neptune CMS.
     * <p/>
     * Note that the returned list of all @Role(s) should not include 
     * administrator Roles.
     * @return List of @Role(s)
     */
    List<Role> getRoles();
    
    /**
     * Get a list of all configured Roles for the Neptune CMS.
     * Note that the returned list of all @Role(s) should not include 
     * administrator Roles.
     * @param metadata metadata providing search params (sort, select, limit)
     * @return List of filtered @Role(s) with additional search metadata
     */
    SearchResult<Role> getRoles(SearchMetadata metadata);
    
    /**
     * Get the <code>Role</code> associated with the specified <code>RoleKey</code>.
     * 
     * @param key the <code>RoleKey</code> of the <code>Role</code> to return
     * @return the <code>Role</code> or null if no <code>Role</code> is associated with the key
     */
    Role getRole(RoleKey key);
    
    /**
     * Get the <code>Role</code> associated with the specified <code>String</code> as their
     * name.
     *
     * @param name the <code>String</code> of the <code>Role</code> to return
     * @return the <code>Role</code> or null if no <code>Role</code> is associated with the string
     */
    Role getRole(String name);

    /**
     * Creates the specified <code>Role</code>. The supplied <code>Role</code> must
     * have a unique name that does not match the name of any existing <code>Role</code>
     * supported by the Neptune CMS. Additionally, the Role must be best-effort 
     * validated to guard against privilege escalation attacks or corrupt data.
     * @param role - the <code>Role</code> to create
     * @return The new, persisted <code>Role</code> 
     * @throws ValidationException is thrown if Role validation fails. The 'code' is intended
     * to map to an Entry Key for i18n message lookups.
     */
    Role createRole(Role role) throws ValidationException;

    /**
     * Update the specified <code>Role</code>. A <code>Role</code> is updated by
     * adding or removing permissions associated with this role.
     * <p/>
     * Note that any user account associated with a role will obtain the permissions 
     * assigned to the specified role. Therefore, an update of a role may affect users that have
     * logged-in and already been assigned a role.
     * @param role - the <code>Role</code> to update
     * @return The updated <code>Role</code> 
     * @throws ValidationException - if Role validation fails
     */
    Role updateRole(Role role) throws ValidationException;

    /**
     * Deletes the <code>Role</code> associated with the specified RoleKey. 
     * @param key the key of the <code>Role</code> to delete
     * @return true if the <code>Role</code> was deleted, false otherwise
     * @throws ValidationException - if a Role is 'in use' by one or more users, 
     * if a Role is not eligible for removal, or of implementation problems
     */
    boolean deleteRole(RoleKey key) throws ValidationException;
    
    /**
     * Deletes the specified <code>Role</code>s.
     *
     * @param keys the keys of the <code>Role</code>s to delete
     * @return true if all <code>Role</code>s were deleted, false otherwise
     */
    boolean deleteRoles(RoleKey... keys);
    
    /**
     * Assigns all permissions to the given role. Meaning
     * the Role will have all permissions in the system.
     * 
     * @param key the key of the role to assign all permissions
     * @return the role with associated permissions
     */
    Role assignAllPermissions(RoleKey key);
    
    /**
     * Maintained for API compatibility.
     * 
     * @return true if no roles can be modified or deleted by this service, false otherwise
     */
    @Deprecated
    boolean isReadOnly();

    /**
     * Maintained for API compatibility.
     * 
     * @param role the role to check for read-only status
     * @return true if the <code>Role</code> cannot be modified or deleted by this service, false otherwise
     */
    @Deprecated
    boolean isReadOnly(Role role);

    /**
     * Get the keys of the administrator roles.
     * 
     * @return a <code>List</code> containing the <code>RoleKey</code> of all the administrator <code>Role</code>s
     */
    List<RoleKey> getAdministratorRoleKeys();
    
    /**
     * Get the administrator <code>Role</code>s for the Neptune CMS.
     * These Roles CANNOT be obtained through the getRoles(..) API.
     * @return List of all administrator Roles
     */
    List<Role> getAdministratorRoles();

    /**
     * Return the Permission IDs that matches the names supplied
     * @param permissionNames a <code>Set</code> of permission names
     * @return a <code>List</code> containing the permission's IDs
     */
    List<Long> getPermissionByName(Set<String> permissionNames);
    
    /**
     * Return the map of RoleName-RoleId for the Role names supplied
     * @param roleNames a <code>Set</code> of role names
     * @return the map of found roles.
     */
    Map<String, Long> getRoleNameIdMap(Set<String> roleNames);
}
