/*
 * Runs the SSO filter on mock servlet objects, with a principal in the session or with none. Each
 * test then checks what reached the filter chain, the user set on the current thread, and the
 * permissions the screens' auth manager takes from that user through the user-info handler.
 */
package com.ericsson.cms.epgmgmt.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ericsson.cms.epgmgmt.authorization.ThreadlocalUserinfo;
import com.ericsson.cms.epgmgmt.client.auth.AuthManager;
import com.ericsson.cms.epgmgmt.server.actionhandler.GetUserInfoActionHandler;
import com.ericsson.cms.epgmgmt.shared.GetUserInfoAction;
import com.ericsson.neptune.security.NeptunePrincipal;

/**
 * The SSO filter in front of the EPG pages takes the principal of the session as the thread's
 * user, passes the token on as the fingerprint header, and answers a request without one with the
 * access-denied page.
 */
public class EPGSSOFilterTest {

    @Test
    public void sessionPrincipalBecomesTheThreadsUserAndItsTokenTheFingerprint() throws Exception {
        EPGSSOFilter filter = new EPGSSOFilter();
        // An empty MockFilterConfig, so the filter starts with no init parameters.
        filter.init(new MockFilterConfig());
        NeptunePrincipal principal = new NeptunePrincipal("alice");
        principal.setToken("token-1");
        principal.setRoles(Collections.singleton("EPGManager_View"));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/epgmanager/EPGApplication.jsp");
        // The principal is placed under this session key; the last test, with nothing in the
        // session, shows how the filter treats its absence.
        request.getSession().setAttribute("neptune_sso_oauth2_principal", principal);
        MockFilterChain chain = new MockFilterChain();

        filter.doFilter(request, new MockHttpServletResponse(), chain);

        // The request that reached the chain must carry the principal's token in this header.
        assertEquals("token-1", ((javax.servlet.http.HttpServletRequest) chain.getRequest()).getHeader("X-SSL-Client-FINGERPRINT"));
        assertEquals("alice", ThreadlocalUserinfo.getInstance().getUserinfo().get().getUsername());
        // The principal's roles become the thread user's permissions.
        assertTrue(ThreadlocalUserinfo.getInstance().getUserinfo().get().getPermissions().contains("EPGManager_View"));
    }

    @Test
    public void screensGrantOnlyTheUsersOwnPermissions() throws Exception {
        EPGSSOFilter filter = new EPGSSOFilter();
        filter.init(new MockFilterConfig());
        NeptunePrincipal principal = new NeptunePrincipal("bob");
        principal.setToken("token-2");
        // The user holds two roles; the last assertion shows that a third, unheld permission is
        // refused.
        principal.setRoles(new HashSet<String>(Arrays.asList("EPGManager_View", "EPGManager_ModifyTask")));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/epgmanager/EPGApplication.jsp");
        request.getSession().setAttribute("neptune_sso_oauth2_principal", principal);
        filter.doFilter(request, new MockHttpServletResponse(), new MockFilterChain());

        // the screens take the permissions of GetUserInfoAction's answer, as EPGApplication does
        AuthManager.setUserPermissions(new GetUserInfoActionHandler().execute(new GetUserInfoAction())
                .getUserinfo().getPermissions());

        // With two names the check passes, since the user holds both.
        assertTrue(AuthManager.isAuthorized("EPGManager_View", "EPGManager_ModifyTask"));
        assertFalse(AuthManager.isAuthorized("EPGManager_Modify"));
    }

    @Test
    public void requestWithoutPrincipalGetsTheAccessDeniedPage() throws Exception {
        EPGSSOFilter filter = new EPGSSOFilter();
        filter.init(new MockFilterConfig());
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();

        filter.doFilter(new MockHttpServletRequest("GET", "/epgmanager/EPGApplication.jsp"), response, chain);

        // A null request in the chain means the filter did not pass the request on.
        assertNull(chain.getRequest());
        assertTrue(response.getContentAsString().contains("Access not allowed!"));
        // No user is set on the thread for a refused request.
        assertNull(ThreadlocalUserinfo.getInstance().getUserinfo().get());
    }
}
