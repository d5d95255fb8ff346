package com.ericsson.neptune.usermgmt.sync;

import com.sysavio.neptune.usermgmt.service.UserSynchronizationException;

import java.util.Map;

public interface IUserSynchronizer {

    /**
     * Synchronize a user named by username <var>username</var> with password <var>password</var>
     * 
     * @param username
     *            username of the user to be synchronized with Neptune CMS
     * @param password
     *            password of the user
     * @param params
     *            other attributes of the user
     */
    void syncUser(String username, String password, Map<String, Object> params);

    /**
     * Synchronize a user named by username <code>username</code> with password <code>password</code>
     * 
     * @param username
     *            username
     * @param password
     *            password
     */
    void syncUser(String username, String password);

    /**
     * Try to synchronize the user without providing any other security related user info, i.e. password
     * 
     * @param username
     *            username of the user
     * @throws UserSynchronizationException
     */
    void simpleSyncUser(String username) throws UserSynchronizationException;

}
