/*
 * Returns the principal currently held by the JBoss security context.
 */
package com.sysavio.neptune.util;

import java.security.Principal;

import org.jboss.security.SecurityContextAssociation;

public class SecurityInfo {
    public static Principal getCallerPrincipal() {
        return SecurityContextAssociation.getPrincipal();
    }
}
