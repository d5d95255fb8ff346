/*
 * Declares a deprecated serializable role with a name, module name and permission name.
 */
package com.sysavio.neptune.authentication.entity;

import java.io.Serializable;

@Deprecated
public interface IRole extends Serializable {
    String getName();

    String getModuleName();

    String getPermissionName();
}
