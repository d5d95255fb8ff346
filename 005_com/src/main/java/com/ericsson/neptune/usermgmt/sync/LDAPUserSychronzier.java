/*
 * Creates or updates a local CMS user from its directory record. Every entry point ends in
 * doSyncUser, which looks the user up through the AD manager. It then creates a new externally
 * authenticated user if the user manager has none under that ID, or overwrites the stored one
 * otherwise. Both paths convert the record with UserConverter and log an audit entry comparing the
 * before and after states, together with the request store's current value. All collaborators are
 * injected through the setters and must be set before a sync call.
 */
package com.ericsson.neptune.usermgmt.sync;

import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.usermgmt.ad.IAdUserManager;
import com.ericsson.neptune.usermgmt.ad.model.ADUser;
import com.ericsson.neptune.usermgmt.ad.model.UserConverter;
import com.ericsson.neptune.usermgmt.audit.ExternalUserAuditor;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;
import com.sysavio.neptune.usermgmt.service.UserSynchronizationException;
import com.sysavio.neptune.util.EntityUtil;

import java.util.Collections;
import java.util.Map;


import org.apache.commons.lang.StringUtils;

/**
 * A Neptune CMS utility that adds or updates system users from the LDAP server.
 * <p>The user must be found on the LDAP server. Users that already exist in the
 * CMS database will be updated while users who don't will be created.
 * User creation/modification operation will be audited.
 * 
 * 
 */
public class LDAPUserSychronzier implements IUserSynchronizer {
    private IAdUserManager adUserManager;
    private IUserManager userManager;
    private UserConverter userConverter;
    private AbstractAuditManager auditManager;
    private ExternalUserAuditor userAuditor;
    private ThreadLocalRequestStore requestStore;

    @Override
    public void syncUser(String userId, String credentials) {
        syncUser(userId, credentials, Collections.<String, Object>emptyMap());
    }

    @Override
    public void syncUser(String userId, String credentials, Map<String, Object> params) {
        doSyncUser(userId, credentials);
    }

    @Override
    public void simpleSyncUser(String userId) throws UserSynchronizationException {
        doSyncUser(userId, null);
    }

    private void doSyncUser(String userId, String password) {
        if (StringUtils.isBlank(userId)) {
            // Thrown before the try, so it is not wrapped a second time. Blank covers null, the
            // empty string and whitespace-only IDs.
            throw new UserSynchronizationException("user ID cannot be null");
        }
        try {
            // A blank password selects the lookup that takes only the ID; otherwise the password
            // is passed to the AD manager as well.
            ADUser user = StringUtils.isBlank(password) ? adUserManager.getUser(userId) : adUserManager.getUser(userId, password);
            // A record with a blank user name is treated the same as no record at all.
            if (user == null || StringUtils.isBlank(user.getUserName())) {
                throw new Exception("Cannot find user[" + userId + "] from LDAP");
            }
            // The local lookup uses the requested userId rather than the name held in the LDAP
            // record.
            User dbUser = userManager.getUser(userId);
            if (dbUser == null) {
                createUser(user);
            } else {
                updateUser(user, dbUser);
            }
        } catch (Exception e) {
            // Any failure in lookup, conversion, saving or auditing reaches the caller as
            // UserSynchronizationException, with the original exception as its cause.
            throw new UserSynchronizationException(e);
        }
    }

    private void createUser(ADUser user) throws Exception {
        User u = userConverter.toCMSUser(user);
        if (u == null) {
            throw new Exception("Cannot create user");
        }
        // The flag is set after conversion, so it holds whatever the converter produced.
        u.setExternallyAuthenticated(true);
        u = userManager.createExternalUser(u);
        // The audit receives null as the before state, which marks a creation, and the user
        // returned by createExternalUser as the after state.
        auditManager.logAudit(userAuditor.audit(null, u), requestStore.getStore().get());
    }

    private void updateUser(ADUser user, User dbUser) throws Exception {
        User u = userConverter.toCMSUser(user);
        if (u == null) {
            throw new Exception("Cannot update user");
        }
        // The copy is taken before any change so the audit compares the stored state with the
        // update. Reusing its id makes updateExternalUser target the existing record, while every
        // other field comes from the LDAP conversion.
        User copy = EntityUtil.copyUser(dbUser);
        u.setId(copy.getId());
        u.setExternallyAuthenticated(true);
        u = userManager.updateExternalUser(u);
        auditManager.logAudit(userAuditor.audit(copy, u), requestStore.getStore().get());
    }

    public void setAdUserManager(IAdUserManager adUserManager) {
        this.adUserManager = adUserManager;
    }

    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    public void setUserConverter(UserConverter userConverter) {
        this.userConverter = userConverter;
    }

    public void setAuditManager(AbstractAuditManager auditManager) {
        this.auditManager = auditManager;
    }

    public void setUserAuditor(ExternalUserAuditor userAuditor) {
        this.userAuditor = userAuditor;
    }

    public void setRequestStore(ThreadLocalRequestStore requestStore) {
        this.requestStore = requestStore;
    }
}
