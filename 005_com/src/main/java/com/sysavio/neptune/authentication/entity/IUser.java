/*
 * Declares a deprecated serializable user with user name, active flag, first and last names, and
 * roles.
 */
package com.sysavio.neptune.authentication.entity;

import java.io.Serializable;
import java.util.Set;

@Deprecated
public interface IUser extends Serializable {
    String getUserName();

    boolean isActive();

    String getFirstName();

    String getLastName();

    Set<IRole> getRoles();
}
