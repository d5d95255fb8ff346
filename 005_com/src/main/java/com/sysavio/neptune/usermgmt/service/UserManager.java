/*
 * Manages the persisted users through one JPA persistence context: lookups by id, name, external
 * key and permission, paged and filtered searches, and the create, update and delete paths. Each
 * write first validates the user: a required, unique name, plus every validity service the
 * registry returns. It then resolves the user's roles to managed entities, writes and flushes, and
 * notifies each IUserActionCallback found by ServiceLoader. Updates, deletions and active-flag
 * changes end by asking the JAAS service to flush authentication caches; creation does not.
 * External-user methods mark the user as externally authenticated and stamp the sync date before
 * reusing the same paths.
 */
package com.sysavio.neptune.usermgmt.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.TypedQuery;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.ericsson.neptune.jaas.IJBossJAASService;
import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.SearchMetadata;
import com.sysavio.neptune.realm.persist.SearchResult;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.realm.persist.UserKey;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.util.EntityUtil;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;

/**
 * The Neptune user manager (cms/UserManager/local): the users of CMS_USER (NeptuneRealm). A user to create
 * or update must have a unique name and pass each registered {@link IUserValidityService}
 * (the workflow server's resource manager registers its own); each {@link IUserActionCallback} found there is told of creations, updates and
 * deletions. Passwords are stored encrypted. A change of a user's principal (roles, password, status,
 * deletion) makes the JAAS service flush the authentication caches of the cluster.
 */
@Stateless(name = "UserManager")
@Local(IUserManager.class)
public class UserManager implements IUserManager {

    /**
     * getAdministratorUser looks up the user row with this name.
     */
    static final String ADMINISTRATOR_USER_NAME = "admin";

    static final String JAAS_SERVICE_JNDI = "cms/JBossJAASService/local";

    /** The user fields a search may be sorted by. */
    private static final List<String> SORT_FIELDS = Arrays.asList("userName", "firstName", "lastName", "email",
            "department", "location", "active");

    private static final Logger logger = Logger.getLogger(UserManager.class);

    @PersistenceContext(unitName = "NeptuneRealm")
    private EntityManager em;

    @Override
    public List<User> getUsers() {
        return em.createNamedQuery("User.FindAll", User.class).getResultList();
    }

    @Override
    public User getUser(UserKey key) {
        // A null key, or a key without an id, yields null without querying the database.
        return key == null || key.getId() == null ? null : em.find(User.class, key.getId());
    }

    @Override
    public User getUser(String userName) {
        // Goes through first, so no match gives null rather than an exception, and several matches
        // give only one row.
        return first(em.createNamedQuery("User.FindByName", User.class).setParameter("userName", userName));
    }

    @Override
    public User getUserByExternalKey(String externalKey) {
        return first(em.createNamedQuery("User.FindByExternalKey", User.class).setParameter("externalKey", externalKey));
    }

    /**
     * The users holding the permission ("&lt;module&gt;_&lt;permission&gt;") through one of their roles; the
     * permissions are not kept per reference, so the ref id does not narrow the result.
     */
    @Override
    public List<User> getUsersWithPermission(String permission, String refId) {
        // Matches the module name, an underscore and the permission name joined together: module
        // "users" and permission "edit" match "users_edit". DISTINCT keeps a user who holds the
        // permission through two roles from appearing twice.
        return em.createQuery("SELECT DISTINCT u FROM User u JOIN u.roles r JOIN r.permissions p "
                + "WHERE CONCAT(CONCAT(p.module.name, '_'), p.name) = :permission", User.class)
                .setParameter("permission", permission).getResultList();
    }

    @Override
    public User createUser(User user) throws ValidationException {
        // Validation runs before the password is encrypted and before anything is written, so a
        // rejected user leaves the database untouched.
        validate(user, true);
        // A null password is stored as null, and the modified date stays unset.
        if (user.getPassword() != null) {
            user.setPassword(encrypt(user.getPassword()));
            user.setPasswordModifiedDate(new Date());
        }
        // Roles are replaced by the stored ones found by id; a role without an id, or with an
        // unknown id, is dropped without an error.
        user.setRoles(managedRoles(user.getRoles()));
        em.persist(user);
        // Flushing before the callbacks makes database errors surface before any callback is told
        // of the new user.
        em.flush();
        for (IUserActionCallback callback : ServiceLoader.load(IUserActionCallback.class)) {
            callback.onCreate(user);
        }
        return user;
    }

    @Override
    public User updateUser(User user) throws ValidationException {
        // Copies the stored password and its date onto the incoming user, so this path never
        // changes the password, even if the caller set one. With an unknown key the copy is
        // skipped, and update then rejects the user.
        User stored = getUser(user.getUserKey());
        if (stored != null) {
            user.setPassword(stored.getPassword());
            user.setPasswordModifiedDate(stored.getPasswordModifiedDate());
        }
        return update(user);
    }

    @Override
    public User updateUserWithPassword(User user) throws ValidationException {
        // The password is taken as plain text and encrypted here; passing an already encrypted
        // value would encrypt it a second time.
        user.setPassword(encrypt(user.getPassword()));
        user.setPasswordModifiedDate(new Date());
        return update(user);
    }

    private User update(User user) throws ValidationException {
        // An unknown or missing id is rejected here, so merge below only ever updates an existing
        // row and never inserts one.
        if (getUser(user.getUserKey()) == null) {
            throw new ValidationException(Arrays.asList("No user with the id " + user.getId()));
        }
        validate(user, false);
        user.setRoles(managedRoles(user.getRoles()));
        // merge returns the managed copy; callbacks receive that copy, and the method returns it,
        // not the argument.
        User updated = em.merge(user);
        em.flush();
        for (IUserActionCallback callback : ServiceLoader.load(IUserActionCallback.class)) {
            callback.onUpdate(updated);
        }
        principalChanged();
        return updated;
    }

    @Override
    public boolean deleteUser(UserKey key) {
        User user = getUser(key);
        if (user == null) {
            return false;
        }
        // onBeforeDelete runs while the user still exists, onDelete after the removal is flushed;
        // ServiceLoader.load finds the callbacks anew for each round.
        for (IUserActionCallback callback : ServiceLoader.load(IUserActionCallback.class)) {
            callback.onBeforeDelete(user);
        }
        em.remove(user);
        em.flush();
        for (IUserActionCallback callback : ServiceLoader.load(IUserActionCallback.class)) {
            callback.onDelete(user);
        }
        principalChanged();
        return true;
    }

    @Override
    public boolean deleteUsers(UserKey... users) {
        // Every key is tried, even after a failure. The result is true only if each deletion found
        // its user, so an empty argument list gives true.
        boolean all = true;
        for (UserKey key : users) {
            all &= deleteUser(key);
        }
        return all;
    }

    @Override
    public User setActiveStatus(UserKey key, boolean active) {
        User user = getUser(key);
        // An unknown key returns null. Setting the flag the user already has neither writes nor
        // flushes the caches.
        if (user != null && user.isActive() != active) {
            user.setActive(active);
            // The user is managed, so setting the flag and flushing is enough to store it.
            em.flush();
            principalChanged();
        }
        return user;
    }

    @Override
    @Deprecated
    public boolean isReadOnly() {
        return getUserConfigurationMode() == UserConfigurationMode.External;
    }

    @Override
    @Deprecated
    public boolean isReadOnly(User user) {
        // Read-only under the External configuration mode, and also for any externally
        // authenticated user.
        return isReadOnly() || user.isExternallyAuthenticated();
    }

    @Override
    public SearchResult<User> getUsers(SearchMetadata metadata) {
        return getUsers(null, metadata);
    }

    /**
     * Users whose user name, first or last name contains the filter (ignoring case), a page of them sorted
     * as the metadata asks.
     */
    @Override
    public SearchResult<User> getUsers(String filter, SearchMetadata metadata) {
        // A blank filter drops the WHERE clause and with it the filter parameter. Otherwise the
        // page query and the count query share the same clause, so the total counts the filtered
        // set.
        String where = StringUtils.isBlank(filter) ? ""
                : " WHERE LOWER(u.userName) LIKE :filter OR LOWER(u.firstName) LIKE :filter OR LOWER(u.lastName) LIKE :filter";
        String order = "";
        // Only listed field names reach the query text, because the sort field is concatenated
        // into JPQL. An unknown or missing field leaves the order unspecified, and any order other
        // than Descending sorts ascending.
        if (metadata != null && SORT_FIELDS.contains(metadata.getSortField())) {
            order = " ORDER BY u." + metadata.getSortField()
                    + (metadata.getSortOrder() == SearchMetadata.SortOrder.Descending ? " DESC" : " ASC");
        }
        TypedQuery<User> query = em.createQuery("SELECT u FROM User u" + where + order, User.class);
        TypedQuery<Long> count = em.createQuery("SELECT COUNT(u) FROM User u" + where, Long.class);
        if (!where.isEmpty()) {
            // Example: filter "Ann" becomes "%ann%", which matches the user name "planner1"
            // through the lowered columns.
            String like = "%" + filter.toLowerCase() + "%";
            query.setParameter("filter", like);
            count.setParameter("filter", like);
        }
        // Paging applies only to the page query, so the count stays the number of all matches: 42
        // matches with start 40 and maximum 20 give 2 users and a total of 42.
        if (metadata != null && metadata.getStartRecord() != null) {
            query.setFirstResult(metadata.getStartRecord());
        }
        if (metadata != null && metadata.getMaximumRecordCount() != null) {
            query.setMaxResults(metadata.getMaximumRecordCount());
        }
        return new SearchResult<User>(query.getResultList(), count.getSingleResult().intValue());
    }

    @Override
    public String getAdministratorUserName() {
        return ADMINISTRATOR_USER_NAME;
    }

    @Override
    public User getAdministratorUser() {
        return getUser(ADMINISTRATOR_USER_NAME);
    }

    /**
     * Copies the attributes the external user provider of the user configuration holds for the user.
     */
    @Override
    public User synchronizeUser(UserKey userKey) throws UserSynchronizationException {
        User user = getUser(userKey);
        if (user == null) {
            throw new UserSynchronizationException("No user with the key " + userKey);
        }
        // A missing provider and a provider that does not know the name both end in the same
        // exception.
        IExternalUserProvider provider = UserConfigurationFactory.getFactory().createExternalUserProvider();
        ExternalUser external = provider == null ? null : provider.getUser(user.getUserName());
        if (external == null) {
            throw new UserSynchronizationException("The user " + user.getUserName() + " is not known externally");
        }
        // Every external attribute overwrites the stored one, null values included. The flush
        // writes the managed user, with no callbacks and no cache flush.
        user.setExternalKey(external.getExternalKey());
        user.setFirstName(external.getFirstName());
        user.setLastName(external.getLastName());
        user.setEmail(external.getEmail());
        user.setPhone(external.getPhone());
        user.setExtension(external.getExtension());
        user.setEmployeeId(external.getEmployeeId());
        user.setDepartment(external.getDepartment());
        user.setLocation(external.getLocation());
        user.setSyncDate(new Date());
        em.flush();
        return user;
    }

    @Override
    public UserConfigurationMode getUserConfigurationMode() {
        return UserConfigurationFactory.getFactory().getUserConfigurationMode();
    }

    /**
     * The externally authenticated users whose user name contains the filter, with the names of their roles.
     */
    @Override
    public Map<User, Set<String>> getUsersAndRoleSets(String filter) {
        // LinkedHashMap keeps the external-user query's order in the result.
        Map<User, Set<String>> users = new LinkedHashMap<User, Set<String>>();
        for (User user : getExternalUsers()) {
            // A blank filter keeps every external user; otherwise the match ignores case, so "ADM"
            // matches "sysadmin".
            if (StringUtils.isBlank(filter) || StringUtils.containsIgnoreCase(user.getUserName(), filter)) {
                users.put(user, EntityUtil.toStringSet(user.getRoles()));
            }
        }
        return users;
    }

    @Override
    public User createExternalUser(User externalUser) throws ValidationException {
        externalUser.setExternallyAuthenticated(true);
        externalUser.setSyncDate(new Date());
        return createUser(externalUser);
    }

    @Override
    public User updateExternalUser(User externalUser) throws ValidationException {
        // With an id the user is found by key, otherwise by name; the stored id is then copied on,
        // so the update targets that row.
        User stored = externalUser.getId() != null ? getUser(externalUser.getUserKey())
                : getUser(externalUser.getUserName());
        if (stored == null) {
            throw new ValidationException(Arrays.asList("No external user " + externalUser.getUserName()));
        }
        externalUser.setId(stored.getId());
        externalUser.setExternallyAuthenticated(true);
        externalUser.setSyncDate(new Date());
        // Goes through updateUser, so the stored password and its date are kept.
        return updateUser(externalUser);
    }

    @Override
    public List<User> getExternalUsers() {
        return em.createNamedQuery("User.FindExternal", User.class).getResultList();
    }

    @Override
    public boolean deleteExternalUser(UserKey userKey) {
        User user = getUser(userKey);
        // Short-circuits: only an existing, externally authenticated user is deleted; any other
        // key returns false without running callbacks.
        return user != null && user.isExternallyAuthenticated() && deleteUser(userKey);
    }

    private void validate(User user, boolean creating) throws ValidationException {
        List<String> messages = new ArrayList<String>();
        if (StringUtils.isBlank(user.getUserName())) {
            messages.add("The user name is required");
        } else {
            User named = getUser(user.getUserName());
            // On create, any existing holder of the name clashes; on update, the name clashes only
            // when another row holds it.
            if (named != null && (creating || !named.getId().equals(user.getId()))) {
                messages.add("The user name " + user.getUserName() + " is taken");
            }
        }
        // Every validity service runs, even after earlier failures, so all messages are collected
        // and thrown together in one ValidationException.
        for (IUserValidityService validity : ServiceRegistry.getDefault().lookupAll(IUserValidityService.class)) {
            try {
                validity.validate(user);
            } catch (UserValidationException e) {
                messages.add(e.getMessage());
            }
        }
        if (!messages.isEmpty()) {
            throw new ValidationException(messages);
        }
    }

    /** The stored roles of the given ones (which may hold only an id). */
    private Set<Role> managedRoles(Set<Role> roles) {
        Set<Role> managed = new HashSet<Role>();
        if (roles != null) {
            for (Role role : roles) {
                // em.find returns the managed instance, so the user references the stored role
                // rather than the one sent in, which may hold only an id.
                Role found = role.getId() == null ? null : em.find(Role.class, role.getId());
                if (found != null) {
                    managed.add(found);
                }
            }
        }
        return managed;
    }

    private static String encrypt(String password) throws ValidationException {
        try {
            return PasswordUtil.encryptPassword(password);
        } catch (Exception e) {
            // Encryption failures surface as a ValidationException carrying the cause's message,
            // so callers handle one checked type.
            throw new ValidationException(Arrays.asList("Cannot encrypt the password: " + e.getMessage()));
        }
    }

    private void principalChanged() {
        try {
            // The service is looked up by JNDI name on every call. Runtime failures are caught and
            // logged, so a failed lookup or call does not fail the user change that was already
            // flushed.
            InjectionUtil.injectInstance(JAAS_SERVICE_JNDI, IJBossJAASService.class).notifyFlushCache();
        } catch (RuntimeException e) {
            logger.warn("Cannot ask the JAAS service to flush the authentication caches: " + e);
        }
    }

    private static <T> T first(TypedQuery<T> query) {
        // Caps the query at one row before running it, so at most one entity is loaded.
        List<T> found = query.setMaxResults(1).getResultList();
        return found.isEmpty() ? null : found.get(0);
    }
}
