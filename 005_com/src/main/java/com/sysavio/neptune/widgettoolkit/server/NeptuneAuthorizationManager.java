package com.sysavio.neptune.widgettoolkit.server;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

/**
 * Permission checks of the remote services, against the authorization service of the calling
 * user.
 */
public final class NeptuneAuthorizationManager {

    static final String AUTHORIZATION_SERVICE_JNDI = "cms/AuthorizationService/local";

    private NeptuneAuthorizationManager() {
    }

    public static IAuthorizationService getAuthorizationService() {
        return InjectionUtil.injectInstance(AUTHORIZATION_SERVICE_JNDI, IAuthorizationService.class);
    }

    /**
     * @return true when the user holds every one of the permissions
     * @throws NeptuneException naming the first permission the user does not hold
     */
    public static boolean isAuthorized(String... permissions) throws NeptuneException {
        check(getAuthorizationService(), permissions);
        return true;
    }

    static void check(IAuthorizationService service, String[] permissions) throws NeptuneException {
        for (String permission : permissions) {
            if (service == null || !service.isAuthorized(permission)) {
                throw new NeptuneException("Access denied: the user does not have the permission " + permission);
            }
        }
    }
}
