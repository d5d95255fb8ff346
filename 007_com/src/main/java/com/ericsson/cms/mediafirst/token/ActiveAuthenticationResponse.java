/*
 * Holds an authentication response parsed from JSON; Jackson fills these public fields by matching
 * JSON keys to their exact names.
 */
package com.ericsson.cms.mediafirst.token;

import java.util.Date;

public class ActiveAuthenticationResponse {

	public Bootstrap Bootstrap;

	public String AccessToken;

	public Date Expiration;

	public Date RefreshTime;

	public String Error;

	public String ErrorDescription;

}
