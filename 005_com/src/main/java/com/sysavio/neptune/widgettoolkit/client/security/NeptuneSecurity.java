package com.sysavio.neptune.widgettoolkit.client.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * The signed-in user as the client sees it: the user name and the roles (permission names) the
 * portal granted. Screens show or hide their parts by {@link #isUserInRole(String)}.
 */
public class NeptuneSecurity {

    private final String userName;

    private final Set<String> roles = new HashSet<String>();

    public NeptuneSecurity(String userName, Collection<String> roles) {
        this.userName = userName;
        if (roles != null) {
            this.roles.addAll(roles);
        }
    }

    public String getUserName() {
        return userName;
    }

    /**
     * @return true when the user holds the named role
     */
    public boolean isUserInRole(String role) {
        return role != null && roles.contains(role);
    }
}
