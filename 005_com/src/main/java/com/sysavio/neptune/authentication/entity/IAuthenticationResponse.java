/*
 * Declares a deprecated authentication result: success flag, authenticated user, failure message
 * and code.
 */
package com.sysavio.neptune.authentication.entity;

@Deprecated
public interface IAuthenticationResponse {
    boolean isAuthenticationSuccessful();

    IUser getAuthenticatedUser();

    String getFailureMessage();

    String getFailureCode();
}
