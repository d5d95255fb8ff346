package com.sysavio.neptune.usermgmt.service;

import com.sysavio.neptune.realm.persist.User;

/**
 * Service tracking user validity.
 *
 */
public interface IUserValidityService {

    /**
     * Checks if the given user is valid or not. In case the user is not valid the method will throw a
     * UserValidationException.
     *
     * @param user
     *            the user to validate
     * @throws UserValidationException
     *             if the user is not valid.
     */
    void validate(User user) throws UserValidationException;

}
