package com.sysavio.neptune.usermgmt.service;

/**
 * Tells whether a user is busy (e.g. holds work that must not be taken away), so that user management
 * can refuse changes to a busy user.
 */
public interface IUserAvailabilityService {

    /**
     * @param userName the name of a user
     * @return true if the user is busy
     */
    boolean isBusy(String userName);
}
