package com.sysavio.neptune.sso.oauth;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;

/**
 * Records the client an access token was issued to in the token's additional information ("client_id"),
 * which the provider's /oauth/validate reports back.
 */
public class ClientIdTokenEnhancer implements TokenEnhancer {

	public static final String CLIENT_ID = "client_id";

	@Override
	public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
		DefaultOAuth2AccessToken token = new DefaultOAuth2AccessToken(accessToken);
		Map<String, Object> information = new HashMap<String, Object>(accessToken.getAdditionalInformation());
		information.put(CLIENT_ID, authentication.getOAuth2Request().getClientId());
		token.setAdditionalInformation(information);
		return token;
	}
}
