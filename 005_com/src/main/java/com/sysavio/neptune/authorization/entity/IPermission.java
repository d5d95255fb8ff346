/*
 * Declares a serializable permission with a name, display name and owning module name.
 */
package com.sysavio.neptune.authorization.entity;

import java.io.Serializable;

public interface IPermission extends Serializable {
    String getName();

    String getDisplayName();

    String getModuleName();
}
