/*
 * Checks one batch of locally stored external users against LDAP with a single search by user
 * name. Users missing from the results are deleted locally and audited, and users that are found
 * get their roles replaced by the LDAP roles when these differ. Collaborators are set through the
 * chained setters and must be present before run, while the batch is fixed at construction. A
 * directory failure aborts the whole batch, whereas a validation failure affects only the one user
 * concerned.
 */
package com.ericsson.neptune.usermgmt.sync.scan.worker;

import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.usermgmt.ad.IAdUserManager;
import com.ericsson.neptune.usermgmt.ad.exception.ADException;
import com.ericsson.neptune.usermgmt.ad.model.ADUser;
import com.ericsson.neptune.usermgmt.ad.model.UserConverter;
import com.ericsson.neptune.usermgmt.audit.ExternalUserAuditor;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.util.EntityUtil;
import com.sysavio.neptune.validation.ValidationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.SetUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Checks a batch of external users against the LDAP server, updating their roles
 * or deleting the users that are no longer found there
 * 
 * 
 */
public class BatchLDAPUserScanWorker implements Runnable {
    private static Logger logger = Logger.getLogger(BatchLDAPUserScanWorker.class);
    private IAdUserManager adUserManager;
    private IUserManager userManager;
    private UserConverter userConverter;
    private AbstractAuditManager auditManager;
    private ExternalUserAuditor userAuditor;
    /**
     * Kept as given; the batch is walked twice, once to collect names and once to apply the
     * results.
     */
    private final List<User> users;

    public BatchLDAPUserScanWorker(List<User> users) {
        this.users = users;
    }

    @Override
    public void run() {
        if (users == null || users.isEmpty()) {
            logger.info("no users to be scanned, skipping the LDAP scan task");
            return;
        }
        List<String> names = getUsernames(users);
        logger.info("scanning for users " + StringUtils.join(names, ','));
        try {
            // The names go in batch order, but results are matched by name afterwards, so the
            // order of the results does not matter.
            List<ADUser> adUsers = adUserManager.searchUsers(names);
            updateExternalUsers(adUsers);
        } catch (ADException e) {
            logger.error("cannot scan for external user changes", e);
            // run cannot throw checked exceptions, so the ADException is logged and rethrown
            // unchecked.
            throw new RuntimeException("cannot scan user changes", e);
        }
    }

    private void updateExternalUsers(List<ADUser> adUsers) {
        Map<String, ADUser> userMap = toMap(adUsers);
        for (User u : users) {
            // Keys are compared with String equality, so a name that LDAP returns in a different
            // case does not match and that user is deleted.
            if (!userMap.containsKey(u.getUserName())) {
                // When the search returns null or an empty list, toMap gives an empty map and
                // every user in the batch is deleted.
                deleteUser(u);
                continue;
            }
            updateUserRoles(u, userMap.get(u.getUserName()));
        }
    }

    private void updateUserRoles(User user, ADUser adUser) {
        Set<String> dbRoles = EntityUtil.toStringSet(user.getRoles());
        // This first check compares the raw LDAP role names with the stored role names, before any
        // roles are resolved.
        if (SetUtils.isEqualSet(dbRoles, adUser.getRoles())) {
            return;
        }
        Set<Role> adRoles = userConverter.getRolesByName(adUser.getRoles());
        // This second check runs after the names are resolved to Role entities. For example, with
        // stored {editor}, LDAP {editor, guest} and only editor resolved, the sets match and
        // nothing is updated.
        if (SetUtils.isEqualSet(dbRoles, EntityUtil.toStringSet(adRoles))) {
            return;
        }
        // The copy is taken before setRoles so the audit records the previous roles.
        User oldUser = EntityUtil.copyUser(user);
        user.setRoles(adRoles);
        try {
            User updated = userManager.updateExternalUser(user);
            // The audit is logged with null in place of the request value that the synchronizers
            // pass.
            auditManager.logAudit(userAuditor.audit(oldUser, updated), null);
            logger.info("roles of user[" + user + "] updated.");
        } catch (ValidationException e) {
            // Only ValidationException is caught here: the loop goes on to the next user, while
            // the in-memory user keeps the new roles.
            logger.error("cannot update external user[" + user + "]", e);
        }
    }

    private void deleteUser(User user) {
        // Deletion goes by userKey, and the audit, with null as the after state, is written only
        // when the manager reports success.
        if (userManager.deleteExternalUser(user.getUserKey())) {
            auditManager.logAudit(userAuditor.audit(user, null), null);
            logger.info("deleting user[" + user + "] succeed!");
        } else {
            logger.info("cannot delete user[" + user + "]");
        }
    }

    private Map<String, ADUser> toMap(List<ADUser> adUsers) {
        if (adUsers != null && !adUsers.isEmpty()) {
            Map<String, ADUser> m = new HashMap<String, ADUser>(adUsers.size());
            for (ADUser u : adUsers) {
                // If two results share a user name, the later one replaces the earlier.
                m.put(u.getUserName(), u);
            }
            return m;
        }
        // The empty map is immutable, which is fine because callers here only read it.
        return Collections.emptyMap();
    }

    private List<String> getUsernames(List<User> users) {
        List<String> names = new ArrayList<String>(users.size());
        for (User user : users) {
            names.add(user.getUserName());
        }
        return names;
    }

    public BatchLDAPUserScanWorker setUserManager(IUserManager userManager) {
        this.userManager = userManager;
        return this;
    }

    public BatchLDAPUserScanWorker setAdUserManager(IAdUserManager adUserManager) {
        this.adUserManager = adUserManager;
        return this;
    }

    public BatchLDAPUserScanWorker setUserConverter(UserConverter userConverter) {
        this.userConverter = userConverter;
        return this;
    }

    public BatchLDAPUserScanWorker setAuditManager(AbstractAuditManager auditManager) {
        this.auditManager = auditManager;
        return this;
    }

    public BatchLDAPUserScanWorker setUserAuditor(ExternalUserAuditor userAuditor) {
        this.userAuditor = userAuditor;
        return this;
    }
}
