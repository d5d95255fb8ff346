package com.ericsson.neptune.usermgmt.ad;

import com.ericsson.neptune.usermgmt.ad.exception.ADException;
import com.ericsson.neptune.usermgmt.ad.model.ADUser;

import java.util.List;

/**
 * facade to perform search and get users on LDAP server
 *
 *
 */
public interface IAdUserManager {
    ADUser getUser(String username) throws ADException;

    /**
     * Returns null for a blank name or no match and throws ADException when more than one user
     * matches.
     */
    ADUser getUser(String username, String password) throws ADException;

    List<ADUser> searchUsers(List<String> usernames) throws ADException;
}
