/*
 * Admits a request only when an SSO principal is found, looking first in the session and then in a
 * request attribute under the same name. When the principal comes from the session, it is copied
 * to the request attribute if that is unset, and if the request has no X-SSL-Client-FINGERPRINT
 * header, the request is wrapped so that header returns the principal's token. The user name and
 * roles, or null when there is no principal, go into ThreadlocalUserinfo before the decision. With
 * no principal, an HTML script page is written and the chain stops.
 */
package com.ericsson.cms.epgmgmt.sso;

import com.ericsson.cms.epgmgmt.authorization.ThreadlocalUserinfo;
import com.ericsson.cms.epgmgmt.authorization.UserInfo;
import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.filter.BaseSecurityFilter;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends Neptune security filter to keep the SSO principal of the request
 * as thread local user information.
 *
 */
public class EPGSSOFilter extends BaseSecurityFilter {

    /**
     * Used as both the session key and the request attribute key.
     */
    private static final String NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL =
            "neptune_sso_oauth2_principal";
    private static Logger logger = LoggerFactory.getLogger(EPGSSOFilter.class);

    /**
     * Left empty, so no filter init parameters are read.
     */
    @Override
    public void loadConfiguration(FilterConfig filterConfig) throws ServletException {
    }

    /**
     * store user information to ThreadlocalUserinfo
     *
     * @param principle
     *            get user information from NeptunePrincipal. If it is null reset
     *            ThreadlocalUserinfo to null.
     */
    private void storeUserInfo(NeptunePrincipal principle) {
        // A null principal clears the stored user info instead of leaving an earlier value in
        // place.
        if (principle == null) {
            ThreadlocalUserinfo.getInstance().getUserinfo().set(null);
        } else {
            ThreadlocalUserinfo.getInstance().getUserinfo().set(
                    new UserInfo(principle.getUserName(), principle.getRoles()));
        }
    }

    @Override
    public void destroy() {
        logger.debug("User log out");
        // Clears the stored user info before the base class teardown runs.
        storeUserInfo(null);
        super.destroy();
    }

    @Override
    public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws java.io.IOException, javax.servlet.ServletException {

        HttpServletRequest servletRequest = request;
        // getSession() creates a session if none exists, so the lookup never sees a null session.
        NeptunePrincipal principle =
                ((NeptunePrincipal) servletRequest.getSession()
                        .getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL));

        if (principle == null) {
            // Fallback when the session has no principal; a principal found here is neither copied
            // to the session nor given a token header.
            principle = ((NeptunePrincipal) servletRequest.getAttribute(
                    NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL));
        } else {
        	 // Copies the principal only when the attribute is unset, so a value already on the
        	 // request is not overwritten.
        	 if (servletRequest.getAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL) == null) {
                 servletRequest.setAttribute(NEPTUNE_SSO_OAUTH2_AUTHENTICATION_PRINCIPAL,
                         principle);
             }

            // without a fingerprint header, expose the principal's token as that header
            if (servletRequest.getHeader("X-SSL-Client-FINGERPRINT") == null) {
            	// Captured as a final local so the anonymous wrapper can return it.
            	final String token = principle.getToken();
            	// Only getHeader is overridden; getHeaders and getHeaderNames still report the
            	// original headers.
            	servletRequest = new HttpServletRequestWrapper(servletRequest) {
            		@Override
            		public String getHeader(String name) {
            			if ("X-SSL-Client-FINGERPRINT".equals(name)) {
            				return token;
            			} else {
            				return super.getHeader(name);
            			}
            		}
            	};
            }
        }

        // Runs before the null check, so a denied request also leaves null in the stored user
        // info.
        storeUserInfo(principle);

        // The script reloads the parent page when shown inside a frame, alerts otherwise, and
        // reloads the parent if that check throws.
        if (principle == null) {
            // return a generic 'access denied' type page indicating it's not
            // allowed
            response.setContentType("text/html");
            response.getWriter().write("<html>");
            response.getWriter().write("<header>");
            response.getWriter().write(
                    "<script type='text/javascript'>");
            response.getWriter().write("try {");
            response.getWriter().write(
                    "if (window.self !== window.top) window.parent.location.reload();");
            response.getWriter().write("else alert('Access not allowed!');");
            response.getWriter().write("}"
                    + " catch (e) {window.parent.location.reload();}");
            response.getWriter().write("</script>");
            response.getWriter().write("</header>");
            response.getWriter().write("<body>");
            response.getWriter().write("</body>");
            response.getWriter().write("</html>");
            return;
        }
        // Passes the wrapped request when one was made, so later filters see the token header.
        filterChain.doFilter(servletRequest, response);
    }
}
