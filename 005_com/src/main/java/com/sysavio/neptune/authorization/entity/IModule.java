/*
 * Declares a serializable module by name and display name, with its list of permissions.
 */
package com.sysavio.neptune.authorization.entity;

import java.io.Serializable;
import java.util.List;

public interface IModule extends Serializable {
    String getName();

    String getDisplayName();

    List<IPermission> getPermissions();
}
