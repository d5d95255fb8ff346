package com.sysavio.neptune.usermgmt.service;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboss.security.SecurityContextAssociation;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.ericsson.neptune.http.ThreadLocalRequestStore;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.User;
import com.ericsson.neptune.usermgmt.ad.AdContextFactory;
import com.ericsson.neptune.usermgmt.ad.AdPropertiesCache;
import com.ericsson.neptune.usermgmt.ad.AdPropertiesReader;
import com.ericsson.neptune.usermgmt.ad.AdUserManager;
import com.ericsson.neptune.usermgmt.ad.model.UserConverter;
import com.ericsson.neptune.usermgmt.audit.ActivityLogAuditManager;
import com.ericsson.neptune.usermgmt.audit.ExternalUserAuditor;
import com.ericsson.neptune.usermgmt.sync.IUserSynchronizer;
import com.ericsson.neptune.usermgmt.sync.LDAPUserSychronzier;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sysavio.neptune.realm.persist.Role;
import com.sysavio.neptune.rolemgmt.service.IRoleManager;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.widgettoolkit.server.NeptuneAuthorizationManager;

/**
 * The Neptune users web service the components' SSO clients call (users/self, AuthProviderClient.getUser):
 * the calling user (the principal the web-services filter made of the bearer token) with its roles, the
 * permission names the authorization service grants it, as {"usersAndRoles": [user]}. The administrator
 * account (IUserManager.getAdministratorUser, e.g. the SSO provider's service credential, sent as Basic
 * credentials, which must match the stored password) also reads a user (GET users/&lt;name&gt;[?detail=roles]:
 * {"users": [user]}), stores its active flag (PUT users/&lt;name&gt; with the user as JSON: the provider's
 * lock-out) and synchronizes a user from the Active Directory (POST users/sync, username).
 */
public class UsersServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static IUserSynchronizer synchronizer;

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
     * POST users/sync (username, password if any, in the query or the form): the directory user is created or updated
     * (the Active Directory synchronizer over UserManager); 404 when there is no directory or it does not know the user.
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
        try {
            synchronizer().syncUser(name, request.getParameter("password"));
        } catch (IllegalStateException | UserSynchronizationException e) {
            response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
            return;
        }
        write(response, "users", record(users().getUser(name), false));
    }

    /**
     * The directory synchronizer: LDAPUserSychronzier over UserManager and the Active Directory settings
     * (conf/neptune/ActiveDirectory.properties), made on the first sync; none while the settings are missing.
     */
    private static synchronized IUserSynchronizer synchronizer() {
        if (synchronizer == null) {
            AdPropertiesReader reader = new AdPropertiesReader();
            AdPropertiesCache settings = new AdPropertiesCache();
            settings.setAdPropertiesReader(reader);
            settings.init();
            AdContextFactory contexts = new AdContextFactory();
            contexts.setAdPropertiesCache(settings);
            contexts.init();
            UserConverter converter = new UserConverter();
            converter.setAdPropertiesReader(reader);
            converter.setRoleManager(InjectionUtil.injectInstance("cms/RoleManager/local", IRoleManager.class));
            converter.init();
            AdUserManager directory = new AdUserManager();
            directory.setAdContextFactory(contexts);
            directory.setAdPropertiesCache(settings);
            directory.setUserConverter(converter);
            ExternalUserAuditor auditor = new ExternalUserAuditor();
            auditor.setPropertyNames(Arrays.asList("firstName", "lastName", "email"));
            auditor.setObjectMapper(new org.codehaus.jackson.map.ObjectMapper());
            LDAPUserSychronzier sync = new LDAPUserSychronzier();
            sync.setAdUserManager(directory);
            sync.setUserManager(users());
            sync.setUserConverter(converter);
            sync.setAuditManager(new ActivityLogAuditManager());
            sync.setUserAuditor(auditor);
            sync.setRequestStore(ThreadLocalRequestStore.getInstance());
            synchronizer = sync;
        }
        return synchronizer;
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
