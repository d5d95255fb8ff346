package com.ericsson.cms.epgmgmt.export.distribution.mediafirst.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The answer of the MediaFirst token server to a certificate-authenticated token request: the
 * bearer token and the time by which it must be refreshed.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActiveAuthenticationResponse {

    @JsonProperty("AccessToken")
    private String accessToken;

    @JsonProperty("RefreshTime")
    private Date refreshTime;

    public String getAccessToken() {
        return accessToken;
    }

    public Date getRefreshTime() {
        return refreshTime;
    }
}
