package com.ericsson.cms.epgmgmt.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

import com.ericsson.cms.epgmgmt.authorization.ThreadlocalUserinfo;
import com.ericsson.neptune.security.NeptunePrincipal;

/**
 * Job 22: the SSO filter in front of the EPG pages takes the principal of the session as the thread's
 * user, passes the token on as the fingerprint header, and answers a request without one with the
 * access-denied page.
 */
public class EPGSSOFilterTest {

    @Test
    public void sessionPrincipalBecomesTheThreadsUserAndItsTokenTheFingerprint() throws Exception {
        EPGSSOFilter filter = new EPGSSOFilter();
        filter.init(new MockFilterConfig());
        NeptunePrincipal principal = new NeptunePrincipal("alice");
        principal.setToken("token-1");
        principal.setRoles(Collections.singleton("EPGManager_View"));
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/epgmanager/EPGApplication.jsp");
        request.getSession().setAttribute("neptune_sso_oauth2_principal", principal);
        MockFilterChain chain = new MockFilterChain();

        filter.doFilter(request, new MockHttpServletResponse(), chain);

        assertEquals("token-1", ((javax.servlet.http.HttpServletRequest) chain.getRequest()).getHeader("X-SSL-Client-FINGERPRINT"));
        assertEquals("alice", ThreadlocalUserinfo.getInstance().getUserinfo().get().getUsername());
        assertTrue(ThreadlocalUserinfo.getInstance().getUserinfo().get().getPermissions().contains("EPGManager_View"));
    }

    @Test
    public void requestWithoutPrincipalGetsTheAccessDeniedPage() throws Exception {
        EPGSSOFilter filter = new EPGSSOFilter();
        filter.init(new MockFilterConfig());
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = new MockFilterChain();

        filter.doFilter(new MockHttpServletRequest("GET", "/epgmanager/EPGApplication.jsp"), response, chain);

        assertNull(chain.getRequest());
        assertTrue(response.getContentAsString().contains("Access not allowed!"));
        assertNull(ThreadlocalUserinfo.getInstance().getUserinfo().get());
    }
}
