/*
 * Checks NeptuneAuthorizationManager.check, which must pass only when the service grants every
 * listed permission. Otherwise it must throw a NeptuneException whose message names the missing
 * permission. The service is a dynamic proxy that answers from a fixed set of held permissions.
 */
package com.sysavio.neptune.widgettoolkit.server;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

public class NeptuneAuthorizationManagerTest {

    /**
     * Every interface method, whatever its name, returns whether its first argument is in the held
     * set. That lets the proxy stand for any permission query that takes the permission name first
     * and returns a boolean.
     */
    private static IAuthorizationService userWith(String... permissions) {
        final Set<String> held = new HashSet<String>(Arrays.asList(permissions));
        return (IAuthorizationService) Proxy.newProxyInstance(IAuthorizationService.class.getClassLoader(),
                new Class<?>[] { IAuthorizationService.class }, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return held.contains(args[0]);
                    }
                });
    }

    @Test
    public void everyPermissionMustBeHeldElseTheCallIsRefused() throws NeptuneException {
        IAuthorizationService user = userWith("Sites_View", "Sites_Modify");
        NeptuneAuthorizationManager.check(user, new String[] { "Sites_View", "Sites_Modify" });
        try {
            // Sites_View is held but EPGManager_Modify is not, so the whole check fails and the
            // message must contain the missing name.
            NeptuneAuthorizationManager.check(user, new String[] { "Sites_View", "EPGManager_Modify" });
            fail("EPGManager_Modify is not held");
        } catch (NeptuneException e) {
            assertTrue(e.getMessage().contains("EPGManager_Modify"));
        }
    }
}
