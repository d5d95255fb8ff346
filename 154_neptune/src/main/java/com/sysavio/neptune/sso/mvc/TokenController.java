/*
 * Answers token validation requests at /oauth/validate. The access_token parameter is looked up in
 * the TokenStore, and the outcome is written as JSON through TokenInfo. A live token yields its
 * user name, client id, scope and remaining lifetime. An expired one yields error code 2, and a
 * missing parameter or unknown token yields error code 1. The token store must be set through the
 * setter before requests arrive.
 */
package com.sysavio.neptune.sso.mvc;

import com.ericsson.neptune.security.authprovider.TokenInfo;

import java.util.Map;

import org.codehaus.jackson.map.JsonMappingException;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for the OAuth access token validation
 */

@Controller
public class TokenController {

    private TokenStore tokenStore;
    
    /**
     * Codes reported to the caller: 1 for a missing or unknown token, 2 for an expired one.
     */
    private static final int ERROR_CODE_1 = 1;
    private static final int ERROR_CODE_2 = 2;
    private static final String ERROR_MESSAGE_INVALID_TOKEN = "Invalid Token";
    private static final String ERROR_MESSAGE_EXPIRED_TOKEN = "Expired Token";    
        
    @RequestMapping(value = "/oauth/validate")
    public
    @ResponseBody
    String validateAccessToken(@RequestParam Map<String, String> parameters) throws JsonMappingException, Exception {

        String tokenValue = parameters.get("access_token");
        TokenInfo tokenInfo = new TokenInfo();
        
        if (tokenValue != null) {
            // A value the store does not know gives null, which falls through to the invalid-token
            // reply.
            OAuth2AccessToken accessToken = tokenStore.readAccessToken(tokenValue);
            if (accessToken != null) {
                if (!accessToken.isExpired()) {
                    // The user name comes from the principal of the authentication stored
                    // alongside the token, not from the token itself.
                    tokenInfo.setUser_name(tokenStore.readAuthentication(accessToken).getPrincipal().toString());
                    // The token is expected to carry a client_id entry in its additional
                    // information map.
                    tokenInfo.setClient_id(accessToken.getAdditionalInformation().get("client_id").toString());
                    tokenInfo.setScope(accessToken.getScope());
                    // Remaining lifetime in seconds, as reported by the token.
                    tokenInfo.setExpires_in(accessToken.getExpiresIn());
                    return tokenInfo.toJson();
                } else {
                    tokenInfo.setError_code(ERROR_CODE_2);
                    tokenInfo.setError_message(ERROR_MESSAGE_EXPIRED_TOKEN);
                    return tokenInfo.toJson();
                }
            }
        }
        // Reached when the parameter is absent or the store has no such token.
        tokenInfo.setError_code(ERROR_CODE_1);
        tokenInfo.setError_message(ERROR_MESSAGE_INVALID_TOKEN);
        return tokenInfo.toJson();
    }

    public void setTokenStore(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }


}
