/*
 * Pairs an access token with the time after which the token service fetches a new one; both are
 * set once in the constructor and have no setters.
 */
package com.ericsson.cms.mediafirst.token;

import java.util.Date;

class TokenCache {
    private String token;
    
    /**
     * While the current time is before this value, getTokenRaw returns the cached token without a
     * request.
     */
    private Date refreshTime;
    
    public TokenCache(String token, Date refreshTime) {
        super();
        this.token = token;
        this.refreshTime = refreshTime;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    /**
     * @return the refreshTime
     */
    public Date getRefreshTime() {
        return refreshTime;
    }
    
    
}
