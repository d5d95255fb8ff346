package com.sysavio.neptune.widgettoolkit.client.application;

import com.sysavio.neptune.widgettoolkit.client.security.NeptuneSecurity;

/**
 * Client-side permission checks against the signed-in user's roles.
 */
public final class ClientAuthorizationManager {

    private ClientAuthorizationManager() {
    }

    public static boolean isAuthorized(String permission) {
        return NeptuneApplication.getApplication().getSecurity().isUserInRole(permission);
    }

    /**
     * @return true when the user holds every one of the permissions
     */
    public static boolean isAuthorized(String[] permissions) {
        NeptuneSecurity security = NeptuneApplication.getApplication().getSecurity();
        for (String permission : permissions) {
            if (!security.isUserInRole(permission)) {
                return false;
            }
        }
        return true;
    }
}
