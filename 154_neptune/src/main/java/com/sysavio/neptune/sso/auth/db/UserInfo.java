/*
 * Plain mutable holder for one user row read by the authentication code.
 */
package com.sysavio.neptune.sso.auth.db;

public class UserInfo {

    public String userName;
    public String password;
    public String externalKey;
    public boolean isActive;

}
