/*
 * Builds one BatchLDAPUserScanWorker per batch and wires in the injected managers, converter and
 * auditors through the worker's chained setters. Every worker from one factory shares these same
 * collaborators, so they are used concurrently whenever workers run in parallel on an executor.
 */
package com.ericsson.neptune.usermgmt.sync.scan.factory;

import com.ericsson.neptune.security.audit.AbstractAuditManager;
import com.ericsson.neptune.usermgmt.ad.IAdUserManager;
import com.ericsson.neptune.usermgmt.ad.model.UserConverter;
import com.ericsson.neptune.usermgmt.audit.ExternalUserAuditor;
import com.ericsson.neptune.usermgmt.sync.scan.worker.BatchLDAPUserScanWorker;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.service.IUserManager;

import java.util.List;

/**
 * A factory that creates worker runnable object that performs the scanning task from LDAP server
 * 
 * 
 */
public class LDAPUserScanWorkerFactory implements IUserScanWorkerFactory {
    private IUserManager userManager;
    private IAdUserManager adUserManager;
    private UserConverter userConverter;
    private AbstractAuditManager auditManager;
    private ExternalUserAuditor userAuditor;

    @Override
    public Runnable createWorker(List<User> batch) {
        // A null or empty batch yields null instead of a worker, so callers must check the result
        // before running it. The scanner never passes an empty batch.
        if (batch != null && !batch.isEmpty()) {
            return new BatchLDAPUserScanWorker(batch).setAdUserManager(adUserManager).setUserManager(userManager).setUserConverter(userConverter).setAuditManager(auditManager).setUserAuditor(userAuditor);
        }
        return null;
    }

    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    public void setAdUserManager(IAdUserManager adUserManager) {
        this.adUserManager = adUserManager;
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
}
