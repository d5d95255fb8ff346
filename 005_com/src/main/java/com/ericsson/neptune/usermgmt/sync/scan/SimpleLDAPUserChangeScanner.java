/*
 * Splits all external users known to the user manager into batches of at most batchSize users
 * each. Each batch becomes a worker from the worker factory, which is submitted to the executor
 * service. scan only submits the work and returns without waiting for any worker to finish.
 */
package com.ericsson.neptune.usermgmt.sync.scan;

import com.ericsson.neptune.usermgmt.sync.scan.factory.IUserScanWorkerFactory;
import com.sysavio.neptune.realm.persist.User;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.external.ad.ActiveDirectorySyncUserConfigurationFactory;
import com.sysavio.neptune.usermgmt.service.IUserManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

/**
 * Performs external user scanning against the LDAP server
 * 
 * 
 */
public class SimpleLDAPUserChangeScanner implements IUserChangeScanner {
    private static Logger logger = Logger.getLogger(SimpleLDAPUserChangeScanner.class);
    /**
     * ArrayUtils.contains compares with equals, so only this exact class is supported and a
     * subclass of it is not.
     */
    private static Class[] SUPPORTED_FACTORYS = { ActiveDirectorySyncUserConfigurationFactory.class };

    /**
     * Maximum number of external users checked by one worker
     */
    private int batchSize = 5;
    private IUserManager userManager;
    private IUserScanWorkerFactory userScanWorkerFactory;
    private ExecutorService executorService;

    @Override
    public List<String> scan() {
        List<User> dbUsers = userManager.getExternalUsers();
        int index = 0;

        while (index < dbUsers.size()) {
            // end is the inclusive index of the batch's last user, capped at the last list index.
            // With 12 users and batchSize 5 the batches are 0..4, 5..9 and 10..11, which makes
            // three workers.
            int end = index + batchSize - 1 < dbUsers.size() ? index + batchSize - 1 : dbUsers.size() - 1;
            // subList returns a view backed by dbUsers, not a copy, so that list must not be
            // structurally changed while the workers run.
            List<User> batch = dbUsers.subList(index, end + 1);
            index = end + 1;
            Runnable worker = userScanWorkerFactory.createWorker(batch);
            try {
                logger.info("checking users[" + batch + "]");
                // A task refused at submission is logged and the loop moves on to the next batch.
                // Exceptions thrown later inside a worker's run are not seen here.
                executorService.submit(worker);
            } catch (Exception e) {
                logger.warn("cannot perform user changes scan task", e);
            }
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isSupported(Class<? extends UserConfigurationFactory> clazz) {
        return ArrayUtils.contains(SUPPORTED_FACTORYS, clazz);
    }

    public void setUserManager(IUserManager userManager) {
        this.userManager = userManager;
    }

    public void setBatchSize(int batchSize) {
        // A size of 0 would leave index unchanged on each pass of scan's loop, so the loop would
        // never end.
        if (batchSize < 1) {
            throw new IllegalArgumentException("batchSize cannot be less than 1");
        }
        this.batchSize = batchSize;
    }

    public void setUserScanWorkerFactory(IUserScanWorkerFactory userScanWorkerFactory) {
        this.userScanWorkerFactory = userScanWorkerFactory;
    }

    public void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }
}
