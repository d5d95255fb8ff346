package com.sysavio.neptune.sso.oauth;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.DefaultRedirectStrategy;
import org.springframework.security.web.RedirectStrategy;
import org.springframework.security.web.authentication.SimpleUrlAuthenticationFailureHandler;

/**
 * On a failed login it counts the failure against the submitted username, clears the login session
 * attributes and redirects to the login page with an error flag.
 */
public class NeptuneLoginFailureHandler extends
		SimpleUrlAuthenticationFailureHandler {

	private final static Logger logger = Logger
			.getLogger(NeptuneLoginFailureHandler.class);

	private RedirectStrategy redirectStrategy = new DefaultRedirectStrategy();

	private static final String loginFailureURL = "/login?authentication_error=true";

	private NeptuneUserLockOutService neptuneUserLockOutService;

	
	@Override
	public void onAuthenticationFailure(HttpServletRequest request,
			HttpServletResponse response, AuthenticationException exception)
			throws IOException, ServletException {
		
		// Logs the principal when the exception carries an Authentication; a failure without one
		// is still counted below.
		logger.info((exception.getAuthentication() != null ? exception.getAuthentication().getPrincipal() : null)+" login failed on " + new Date());
		//Increasing Invalid Attempts count
		neptuneUserLockOutService.setProviderInvalidAttempts(request);
		// the lock is stored (CMS_USER.active 0) as the count reaches the maximum, so that a restart keeps it
		if (neptuneUserLockOutService.isProviderLocked(request)) {
			neptuneUserLockOutService.lockUser(request);
		}
		
		//Clear any session attributes
		neptuneUserLockOutService.clearSessionAttributes(request);
		
		redirectStrategy.sendRedirect(request, response, loginFailureURL);
	}
	
	@Autowired
	public void setNeptuneUserLockOutService(
			NeptuneUserLockOutService neptuneUserLockOutService) {
		this.neptuneUserLockOutService = neptuneUserLockOutService;
	}
}
