package com.mirovio.cms.device.cache.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.mirovio.cms.device.cache.ICacheable;

/**
 * An OAuth access token as the token service answers it (access_token, token_type, expires_in in
 * seconds); valid until it expires.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Token implements ICacheable {

    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("token_type")
    private String tokenType;

    @JsonProperty("expires_in")
    private long expiresIn;

    private final long received = System.currentTimeMillis();

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    /**
     * @return true while the token has not expired (a token without an expiry never expires)
     */
    @Override
    public boolean isValid() {
        return accessToken != null && (expiresIn <= 0 || System.currentTimeMillis() < received + expiresIn * 1000L);
    }

    @Override
    public String toString() {
        return "Token[" + tokenType + ", expires in " + expiresIn + " s]";
    }
}
