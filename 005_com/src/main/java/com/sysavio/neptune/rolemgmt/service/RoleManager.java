/*
 * Reads and changes roles through the NeptuneRealm entity manager, and leaves hidden roles out of
 * listings, updates, deletion and the all-permission grant. Updates and the grant copy the stored
 * role for the audit, write the change and flush, then audit the old and new state and ask the
 * JAAS service to flush its caches. Creation and deletion audit against null and skip the cache
 * flush. Validation collects every message from the name checks and from each registered validity
 * service before failing, so the caller sees all problems at once.
 */
package com.sysavio.neptune.rolemgmt.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.jaas.IJBossJAASService;
import com.ericsson.neptune.usermgmt.audit.ActivityLogAuditManager;
import com.ericsson.neptune.usermgmt.audit.RoleAuditor;
import com.sysavio.neptune.realm.persist.Permission;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.RoleKey;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.util.EntityUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The Neptune role manager (cms/RoleManager/local): the roles of CMS_ROLE (NeptuneRealm). The administrator
 * roles are the hidden ones; they are not listed with the others and cannot be changed here. A role to save
 * must have a unique name and pass each {@link IRoleValidityService} registered (the workflow server's resource manager registers its own); a role
 * held by users cannot be deleted. Each change is audited in the activity log, and a change of a role's
 * permissions makes the JAAS service flush the authentication caches of the cluster.
 */
@Stateless(name = "RoleManager")
@Local(IRoleManager.class)
public class RoleManager implements IRoleManager {

    /**
     * Only these two fields may order a search; any other sort field falls back to ordering by
     * name, so no request text reaches the query string.
     */
    private static final List<String> SORT_FIELDS = Arrays.asList(Role.NAME_FIELD_NAME, Role.DESCRIPTION_FIELD_NAME);

    private static final Logger logger = Logger.getLogger(RoleManager.class);

    /**
     * Created with the bean rather than injected; audit hands it each change together with the
     * current request.
     */
    private final ActivityLogAuditManager auditManager = new ActivityLogAuditManager();

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager em;

    @Override
    public List<Role> getRoles() {
        return em.createQuery("SELECT r FROM Role r WHERE r.hidden = false ORDER BY r.name", Role.class).getResultList();
    }

    @Override
    public SearchResult<Role> getRoles(SearchMetadata metadata) {
        // Default when metadata is null or its sort field is not allowed. With an allowed field
        // and Descending, the clause becomes ORDER BY r.<field> DESC; any other sort order gives
        // ASC.
        String order = " ORDER BY r.name";
        if (metadata != null && SORT_FIELDS.contains(metadata.getSortField())) {
            order = " ORDER BY r." + metadata.getSortField()
                    + (metadata.getSortOrder() == SearchMetadata.SortOrder.Descending ? " DESC" : " ASC");
        }
        TypedQuery<Role> query = em.createQuery("SELECT r FROM Role r WHERE r.hidden = false" + order,
                Role.class);
        // Start and maximum are each optional and left unset when null; they limit only the page
        // query.
        if (metadata != null && metadata.getStartRecord() != null) {
            query.setFirstResult(metadata.getStartRecord());
        }
        if (metadata != null && metadata.getMaximumRecordCount() != null) {
            query.setMaxResults(metadata.getMaximumRecordCount());
        }
        // The count ignores paging, so the result pairs one page, for example up to 10 roles, with
        // the total of visible roles, for example 42.
        Long count = em.createQuery("SELECT COUNT(r) FROM Role r WHERE r.hidden = false", Long.class).getSingleResult();
        return new SearchResult<Role>(query.getResultList(), count.intValue());
    }

    @Override
    public Role getRole(RoleKey key) {
        // A null key, or a key without an id, gives null without touching the entity manager.
        return key == null || key.getId() == null ? null : em.find(Role.class, key.getId());
    }

    @Override
    public Role getRole(String name) {
        List<Role> found = em.createNamedQuery("Role.FindByName", Role.class).setParameter("roleName", name).getResultList();
        // No match gives null; if several rows come back, the first one is taken.
        return found.isEmpty() ? null : found.get(0);
    }

    @Override
    public Role createRole(Role role) throws ValidationException {
        // Validation runs before persist, so a role that fails is never written and no audit entry
        // is made.
        validate(role, true);
        // Replaces the permissions with entities loaded by id, dropping any without an id or not
        // found, so only stored permissions are linked.
        role.setPermissions(managedPermissions(role.getPermissions()));
        em.persist(role);
        // Flushing here makes database errors surface before the audit entry is written.
        em.flush();
        audit(null, role);
        return role;
    }

    @Override
    public Role updateRole(Role role) throws ValidationException {
        // The stored role is read first so that unknown or hidden roles are refused; a role
        // without an id finds nothing and is refused as well.
        Role stored = getRole(role.getRoleKey());
        if (stored == null || stored.isHidden()) {
            throw new ValidationException(Arrays.asList("The role " + role.getName() + " cannot be updated"));
        }
        // Copied before the merge, because merge writes the new state onto this same managed
        // instance and the audit needs the old one.
        Role old = EntityUtil.copyRole(stored, false);
        validate(role, false);
        role.setPermissions(managedPermissions(role.getPermissions()));
        // merge returns the managed instance while the argument stays detached, so callers must
        // use the returned role.
        Role updated = em.merge(role);
        em.flush();
        audit(old, updated);
        // The permissions may have changed, so the JAAS caches are flushed after the write.
        principalChanged();
        return updated;
    }

    @Override
    public boolean deleteRole(RoleKey key) throws ValidationException {
        Role role = getRole(key);
        if (role == null) {
            return false;
        }
        // Hidden roles are refused before the holder count is run.
        if (role.isHidden()) {
            throw new ValidationException(Arrays.asList("The administrator role " + role.getName() + " cannot be deleted"));
        }
        // Counts users through the CMS_USERROLES join; any holder blocks the deletion, and the
        // message gives the number, as in is held by 2 user(s).
        Long users = em.createQuery("SELECT COUNT(u) FROM User u JOIN u.roles r WHERE r.id = :id", Long.class)
                .setParameter("id", role.getId()).getSingleResult();
        if (users > 0) {
            throw new ValidationException(Arrays.asList("The role " + role.getName() + " is held by " + users + " user(s)"));
        }
        // Copied before remove so the audit still has the deleted role's state.
        Role old = EntityUtil.copyRole(role, false);
        em.remove(role);
        em.flush();
        audit(old, null);
        return true;
    }

    @Override
    public boolean deleteRoles(RoleKey... keys) {
        // Becomes false when any key is not found or refused. &= still calls deleteRole after a
        // failure, so every remaining key is tried.
        boolean all = true;
        for (RoleKey key : keys) {
            try {
                all &= deleteRole(key);
            } catch (ValidationException e) {
                logger.warn("Role " + key + " not deleted: " + e.getMessage());
                all = false;
            }
        }
        return all;
    }

    @Override
    public Role assignAllPermissions(RoleKey key) {
        Role role = getRole(key);
        // Returns null instead of throwing for an unknown or hidden role.
        if (role == null || role.isHidden()) {
            return null;
        }
        Role old = EntityUtil.copyRole(role, false);
        // Replaces the set on the managed role loaded by getRole, so no merge is needed; the flush
        // writes the join rows.
        role.setPermissions(new HashSet<Permission>(
                em.createNamedQuery("Permission.FindAll", Permission.class).getResultList()));
        em.flush();
        audit(old, role);
        principalChanged();
        return role;
    }

    @Override
    @Deprecated
    public boolean isReadOnly() {
        // Always false; read-only status is decided per role by isReadOnly(Role).
        return false;
    }

    @Override
    @Deprecated
    public boolean isReadOnly(Role role) {
        // A role is read-only exactly when it is hidden, the same test that update and delete
        // apply.
        return role.isHidden();
    }

    @Override
    public List<RoleKey> getAdministratorRoleKeys() {
        List<RoleKey> keys = new ArrayList<RoleKey>();
        for (Role role : getAdministratorRoles()) {
            keys.add(role.getRoleKey());
        }
        return keys;
    }

    @Override
    public List<Role> getAdministratorRoles() {
        // The hidden flag alone marks the administrator roles.
        return em.createQuery("SELECT r FROM Role r WHERE r.hidden = true", Role.class).getResultList();
    }

    @Override
    public List<Long> getPermissionByName(Set<String> permissionNames) {
        // Null or empty input returns an empty list without running the query.
        if (permissionNames == null || permissionNames.isEmpty()) {
            return new ArrayList<Long>();
        }
        return em.createNamedQuery("Permission.FindByName", Long.class).setParameter("fullpermission", permissionNames)
                .getResultList();
    }

    @Override
    public Map<String, Long> getRoleNameIdMap(Set<String> roleNames) {
        Map<String, Long> ids = new HashMap<String, Long>();
        if (roleNames == null || roleNames.isEmpty()) {
            return ids;
        }
        // Each row is read as the role name at index 0 and its id at index 1; names with no match
        // are simply absent from the map.
        for (Object[] row : em.createNamedQuery("Role.FindAllIdsByNames", Object[].class)
                .setParameter("roleNames", roleNames).getResultList()) {
            ids.put((String) row[0], (Long) row[1]);
        }
        return ids;
    }

    private void validate(Role role, boolean creating) throws ValidationException {
        List<String> messages = new ArrayList<String>();
        // A blank name is reported and the uniqueness check is skipped.
        if (StringUtils.isBlank(role.getName())) {
            messages.add("The role name is required");
        } else {
            Role named = getRole(role.getName());
            // On create, any role with the same name is a clash; on update, only one with a
            // different id is, so saving a role under its own name passes.
            if (named != null && (creating || !named.getId().equals(role.getId()))) {
                messages.add("The role name " + role.getName() + " is taken");
            }
        }
        // Every registered validity service runs even after earlier messages, and each refusal
        // adds its exception message.
        for (IRoleValidityService validity : ServiceRegistry.getDefault().lookupAll(IRoleValidityService.class)) {
            try {
                validity.validate(role);
            } catch (RoleValidationException e) {
                messages.add(e.getMessage());
            }
        }
        if (!messages.isEmpty()) {
            throw new ValidationException(messages);
        }
    }

    /** The stored permissions of the given ones (which may hold only an id). */
    private Set<Permission> managedPermissions(Set<Permission> permissions) {
        Set<Permission> managed = new HashSet<Permission>();
        if (permissions != null) {
            for (Permission permission : permissions) {
                // A permission without an id is skipped without a lookup.
                Permission found = permission.getId() == null ? null : em.find(Permission.class, permission.getId());
                if (found != null) {
                    managed.add(found);
                }
            }
        }
        return managed;
    }

    private void audit(Role old, Role role) {
        // The request kept for the current thread goes with the audit entry.
        HttpServletRequest request = ThreadLocalRequestStore.getInstance().getStore().get();
        // Called with a null old role on creation and a null new role on deletion.
        auditManager.logAudit(RoleAuditor.getInstance().audit(old, role), request);
    }

    private void principalChanged() {
        try {
            // A failing lookup or call is only logged, so the role change that was already flushed
            // is still returned.
            InjectionUtil.injectInstance("cms/JBossJAASService/local", IJBossJAASService.class).notifyFlushCache();
        } catch (RuntimeException e) {
            logger.warn("Cannot ask the JAAS service to flush the authentication caches: " + e);
        }
    }
}
