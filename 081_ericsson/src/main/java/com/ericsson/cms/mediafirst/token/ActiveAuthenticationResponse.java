/*
 * Holds the JSON body returned by the authentication site; Jackson fills the public fields by name
 * and skips unknown properties.
 */
package com.ericsson.cms.mediafirst.token;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ActiveAuthenticationResponse
{
    public  String AccessToken;
    public  Date Expiration;
    public  Date RefreshTime;
    public  Bootstrap Bootstrap;
    public  String Error;
    public  String ErrorDescription;    
}
