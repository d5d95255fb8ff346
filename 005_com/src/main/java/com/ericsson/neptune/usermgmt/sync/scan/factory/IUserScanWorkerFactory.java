package com.ericsson.neptune.usermgmt.sync.scan.factory;

import com.sysavio.neptune.realm.persist.User;

import java.util.List;

/**
 * A factory spec that creates worker runnable object that performs the scanning task
 * 
 * 
 */
public interface IUserScanWorkerFactory {
    /**
     * Creates worker (in the form of {@code java.lang.Runnable}) based on the given batch of {@code User}s.
     * 
     * @param batch
     *            A List that contains a batch of users to be checked.
     * @return {@code java.lang.Runnable} object that performs the scan.
     */
    Runnable createWorker(List<User> batch);
}
