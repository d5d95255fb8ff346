package com.sysavio.neptune.usermgmt.service;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboss.security.SecurityContextAssociation;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.User;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.validation.ValidationException;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;

/**
 * The Neptune users web service the components' SSO clients call (users/self, AuthProviderClient.getUser):
 * the calling user (the principal the web-services filter made of the bearer token) with its roles, the
 * permission names the authorization service grants it, as {"usersAndRoles": [user]}. The administrator
 * account (IUserManager.getAdministratorUser, e.g. the SSO provider's service credential, sent as Basic
 * credentials, which must match the stored password) also reads a user (GET users/&lt;name&gt;[?detail=roles]:
 * {"users": [user]}), stores its active flag (PUT users/&lt;name&gt; with the user as JSON: the provider's
 * lock-out) and synchronizes a user from the directory (POST users/sync, username).
 */
public class UsersServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static IUserManager users() {
        return InjectionUtil.injectInstance("cms/UserManager/local", IUserManager.class);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        Principal caller = caller(request);
        if (caller == null || !"/self".equals(request.getPathInfo())) {
            com.sysavio.neptune.realm.persist.User user = administered(caller, request, response);
            if (user != null) {
                write(response, "users", record(user, "roles".equals(request.getParameter("detail"))));
            }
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
        write(response, "usersAndRoles", user);
    }

    /** PUT users/&lt;name&gt;: the user's "active" flag of the JSON sent is stored. */
    @Override
    protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
        com.sysavio.neptune.realm.persist.User user = administered(caller(request), request, response);
        if (user != null) {
            Object active = MAPPER.readValue(request.getInputStream(), Map.class).get("active");
            if (active instanceof Boolean) {
                user = users().setActiveStatus(user.getUserKey(), (Boolean) active);
            }
            write(response, "users", record(user, false));
        }
    }

    /**
     * POST users/sync (username): a user the directory knows is created as an external user if missing and its
     * attributes are copied from the directory (UserManager.synchronizeUser); 404 when the directory does not know it.
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        if (!"/sync".equals(request.getPathInfo()) || !administrator(caller(request), response)) {
            if (!response.isCommitted()) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
            }
            return;
        }
        String name = request.getParameter("username");
        IUserManager users = users();
        IExternalUserProvider directory = UserConfigurationFactory.getFactory().createExternalUserProvider();
        if (name == null || directory == null || directory.getUser(name) == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, "The user " + name + " is not known to the directory");
            return;
        }
        try {
            com.sysavio.neptune.realm.persist.User user = users.getUser(name);
            if (user == null) {
                user = new com.sysavio.neptune.realm.persist.User();
                user.setUserName(name);
                user.setActive(true);
                user = users.createExternalUser(user);
            }
            write(response, "users", record(users.synchronizeUser(user.getUserKey()), false));
        } catch (ValidationException | UserSynchronizationException e) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
        }
    }

    /**
     * The principal the web-services filter made of the Authorization header; one made of Basic credentials only
     * when the password is the user's stored one (the filter does not check it), else null.
     */
    private static Principal caller(HttpServletRequest request) throws IOException {
        Principal caller = (Principal) request.getAttribute("neptune_sso_oauth2_principal");
        String header = request.getHeader("Authorization");
        if (caller instanceof NeptunePrincipal && header != null && header.startsWith("Basic")) {
            com.sysavio.neptune.realm.persist.User user = users().getUser(caller.getName());
            String password = ((NeptunePrincipal) caller).getToken();
            try {
                if (user == null || !user.isActive() || password == null
                        || !PasswordUtil.encryptPassword(password).equalsIgnoreCase(user.getPassword())) {
                    return null;
                }
            } catch (NoSuchAlgorithmException e) {
                throw new IOException(e);
            }
        }
        return caller;
    }

    private static boolean administrator(Principal caller, HttpServletResponse response) throws IOException {
        if (caller == null || !caller.getName().equals(users().getAdministratorUserName())) {
            response.sendError(caller == null ? HttpServletResponse.SC_UNAUTHORIZED : HttpServletResponse.SC_FORBIDDEN,
                    "Only the administrator account may do this");
            return false;
        }
        return true;
    }

    /** The user users/&lt;name&gt; names, for the administrator; else the error is sent and null returned. */
    private static com.sysavio.neptune.realm.persist.User administered(Principal caller, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
        String path = request.getPathInfo();
        if (!administrator(caller, response)) {
            return null;
        }
        com.sysavio.neptune.realm.persist.User user = path == null ? null : users().getUser(path.substring(1));
        if (user == null) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
        return user;
    }

    private static Map<String, Object> record(com.sysavio.neptune.realm.persist.User user, boolean roles) {
        Map<String, Object> record = new LinkedHashMap<String, Object>();
        record.put("userName", user.getUserName());
        record.put("firstName", user.getFirstName());
        record.put("lastName", user.getLastName());
        record.put("email", user.getEmail());
        record.put("active", user.isActive());
        record.put("externallyAuthenticated", user.isExternallyAuthenticated());
        if (roles) {
            List<String> names = new ArrayList<String>();
            for (Role role : user.getRoles()) {
                names.add(role.getName());
            }
            record.put("roles", names);
        }
        return record;
    }

    private static void write(HttpServletResponse response, String key, Object user) throws IOException {
        response.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(response.getWriter(), Collections.singletonMap(key, Collections.singleton(user)));
    }
}
