package com.sysavio.neptune.usermgmt.service;

import java.io.IOException;
import java.security.Principal;
import java.util.Collections;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboss.security.SecurityContextAssociation;

import com.ericsson.neptune.security.User;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;

/**
 * The Neptune users web service the components' SSO clients call (users/self, AuthProviderClient.getUser):
 * the calling user (the principal the web-services filter made of the bearer token) with its roles, the
 * permission names the authorization service grants it, as {"usersAndRoles": [user]}.
 */
public class UsersServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Principal caller = (Principal) request.getAttribute("neptune_sso_oauth2_principal");
        if (caller == null || !"/self".equals(request.getPathInfo())) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        User user = new User();
        user.setUserName(caller.getName());
        Principal previous = SecurityContextAssociation.getPrincipal();
        SecurityContextAssociation.setPrincipal(caller);
        try {
            user.setRoleSets(NeptuneAuthorizationManager.getAuthorizationService().getAuthorizedRoles());
        } finally {
            SecurityContextAssociation.setPrincipal(previous);
        }
        response.setContentType("application/json;charset=UTF-8");
        new ObjectMapper().writeValue(response.getWriter(), Collections.singletonMap("usersAndRoles",
                Collections.singleton(user)));
    }
}
