/*
 * Declares deprecated authentication of a user name and password, returning a response with
 * success or failure details.
 */
package com.sysavio.neptune.authentication.service;

import com.sysavio.neptune.authentication.entity.IAuthenticationResponse;

@Deprecated
public interface IAuthenticationService {
    IAuthenticationResponse authenticateUser(String userName, String password);
}
