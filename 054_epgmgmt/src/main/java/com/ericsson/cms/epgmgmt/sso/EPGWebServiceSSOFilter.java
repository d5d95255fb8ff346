/*
 * Lets a request straight through when its session already holds the SSO principal, copying it to
 * a request attribute first; otherwise the base web-service authentication handles the request.
 */
package com.ericsson.cms.epgmgmt.sso;

import com.ericsson.neptune.security.NeptunePrincipal;
import com.ericsson.neptune.security.filter.WebServicesAuthenticationFilter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class EPGWebServiceSSOFilter extends WebServicesAuthenticationFilter {
  private static final String AUTHENTICATION_PRINCIPAL = "neptune_sso_oauth2_principal";

  /**
   * @see com.ericsson.neptune.security.filter.WebServicesAuthenticationFilter#applyFilter(javax.servlet.http.HttpServletRequest,
   *      javax.servlet.http.HttpServletResponse, javax.servlet.FilterChain)
   */
  @Override
  public void applyFilter(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain) throws IOException, ServletException {
    // getSession() creates a session if none exists, so a new session always takes the base-class
    // path.
    NeptunePrincipal nsp = (NeptunePrincipal) request.getSession().getAttribute(AUTHENTICATION_PRINCIPAL);
    if (nsp == null) {
      super.applyFilter(request, response, filterChain);
    } else {
      // logger is inherited from the base filter, since this class declares none.
      logger.debug("Continuing with rest of the filters in the filter chain");
      // Same attribute name that EPGSSOFilter reads, so a later filter finds the principal on the
      // request.
      request.setAttribute(AUTHENTICATION_PRINCIPAL, nsp);
      filterChain.doFilter(request, response);
    }
  }
}
