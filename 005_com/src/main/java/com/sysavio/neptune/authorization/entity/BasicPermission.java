/*
 * Holds a permission as three mutable strings. Only module and name take part in equality, hashing
 * and toString; display name is ignored, so permissions that differ only in it are equal.
 */
package com.sysavio.neptune.authorization.entity;

/**
 * Simple permission: its name, display name and the name of the module it belongs to. Two permissions
 * are equal when module and name are.
 */
public class BasicPermission implements IPermission {

    private static final long serialVersionUID = 1L;

    private String name;
    private String displayName;
    private String moduleName;

    /**
     * All three fields start null. equals and hashCode handle nulls, and toString prints them as
     * "null".
     */
    public BasicPermission() {
        this(null, null, null);
    }

    public BasicPermission(String name, String displayName, String moduleName) {
        this.name = name;
        this.displayName = displayName;
        this.moduleName = moduleName;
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
    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    @Override
    public int hashCode() {
        // With module and name both null the hash is 0. Changing module or name while the object
        // sits in a hash set or as a map key leaves it in the wrong bucket.
        return (moduleName == null ? 0 : moduleName.hashCode()) * 31 + (name == null ? 0 : name.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof, not getClass, so a subclass instance can equal a BasicPermission with
        // the same module and name.
        if (!(obj instanceof BasicPermission)) {
            return false;
        }
        BasicPermission other = (BasicPermission) obj;
        return (moduleName == null ? other.moduleName == null : moduleName.equals(other.moduleName))
                && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public String toString() {
        // E.g. module "cms" and name "view" give "cms_view".
        return moduleName + "_" + name;
    }
}
