/*
 * Reads the Principal out of a servlet request of the facade class named by getTypename: the
 * facade's private wrapped "request" field is read by reflection, and its public getPrincipal
 * method is invoked on the wrapped object.
 */
package com.ericsson.cms.epgmgmt.authorization;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Principal;

import javax.servlet.ServletRequest;

/**
 * 
 * If www server is jboss, it implements IPrincipalRetriever.
 * 
 */
public class JbossPrincipalRetriever implements IPrincipalRetriever {

    @Override
    public String getTypename() {
        return "org.apache.catalina.connector.RequestFacade";
    }

    @Override
    public Principal getPrincipal(ServletRequest request) throws Exception {
        // getDeclaredField looks only at the exact runtime class and not at its superclasses, so
        // any other request class fails here.
        Field field = request.getClass().getDeclaredField("request");
        field.setAccessible(true);
        Object realRequest = field.get(request);
        Method m = realRequest.getClass().getMethod("getPrincipal");

        Principal p = (Principal) m.invoke(realRequest);
        return p;
    }

}
