/*
 * Revokes the OAuth2 access token of the user who is logging out, then lets the base class
 * redirect to its target URL. The configured factory turns the request's parameters into an
 * authorization request. That request is paired with the current Authentication to find the stored
 * token, which is revoked if one exists. Both the token services and the request factory must be
 * set before a logout arrives.
 */
package com.sysavio.neptune.sso.oauth;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.AuthorizationRequest;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.web.authentication.AbstractAuthenticationTargetUrlRequestHandler;
import org.springframework.security.web.authentication.logout.LogoutSuccessHandler;

public class NeptuneUrlLogoutSuccessHandler extends
		AbstractAuthenticationTargetUrlRequestHandler implements
		LogoutSuccessHandler {

	private DefaultTokenServices tokenServices;
	
	private OAuth2RequestFactory oAuth2RequestFactory;

	
	@Override
	public void onLogoutSuccess(HttpServletRequest request,
			HttpServletResponse response, Authentication authentication)
			throws IOException, ServletException {
		
		Map<String, String[]> parameters = request.getParameterMap();
		Map<String, String> newparameters = new HashMap<String, String>();
		
		// Only the first value of each parameter is kept, so scope=a&scope=b yields scope=a.
		for(String key : parameters.keySet()) {
			String value = parameters.get(key)[0];
			newparameters.put(key, value);
		}
		
		// The factory reads the client and scope from these logout parameters.
		AuthorizationRequest authorizationRequest = this.getOAuth2RequestFactory().createAuthorizationRequest(newparameters);
        OAuth2Request storedOAuth2Request = this.getOAuth2RequestFactory().createOAuth2Request(authorizationRequest);
        
        OAuth2Authentication oauth2Auth = new OAuth2Authentication(storedOAuth2Request, authentication); 
                 
		// A null result means no token is stored for this client and user, and revocation is
		// skipped.
		OAuth2AccessToken accessToken = tokenServices.getAccessToken(oauth2Auth);
		
		if(accessToken != null) {
			tokenServices.revokeToken(accessToken.getValue());			
		} 

		// Runs after revocation so the redirect is sent last.
		super.handle(request, response, authentication);
	}
	
	public void setTokenServices(DefaultTokenServices tokenServices) {
		this.tokenServices = tokenServices;
	}
	
	public OAuth2RequestFactory getOAuth2RequestFactory() {
		return oAuth2RequestFactory;
	}

	public void setOAuth2RequestFactory(OAuth2RequestFactory oAuth2RequestFactory) {
		this.oAuth2RequestFactory = oAuth2RequestFactory;
	}

	
}
