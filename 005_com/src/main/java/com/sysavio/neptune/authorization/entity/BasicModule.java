/*
 * Holds a serializable module made of a name, a display name and a permission list. Every
 * constructor passes through the three-argument one, which uses the setters, so a freshly built
 * module always has a permission list, even if empty.
 */
package com.sysavio.neptune.authorization.entity;

import java.util.ArrayList;
import java.util.List;

public class BasicModule implements IModule {

    /**
     * For serialization
     */
    private static final long serialVersionUID = 4958862557161352658L;

    private String name;
    private String displayName;
    private List<IPermission> permissions;

    public BasicModule() {
        this(null, null, null);
    }

    public BasicModule(String name, String displayName) {
        this(name, displayName, null);
    }

    public BasicModule(String name, String displayName, List<IPermission> permissions) {
        setName(name);
        setDisplayName(displayName);
        setPermissions(permissions);
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<IPermission> getPermissions() {
        return permissions;
    }

    /**
     * Null becomes a new empty ArrayList; a non-null list is stored as given, so later changes by
     * the caller show through getPermissions.
     */
    public void setPermissions(List<IPermission> permissions) {
        if (permissions == null) {
            permissions = new ArrayList<IPermission>();
        }
        this.permissions = permissions;
    }
}
