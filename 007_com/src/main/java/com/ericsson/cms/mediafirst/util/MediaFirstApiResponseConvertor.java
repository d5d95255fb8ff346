/*
 * Turns a Jersey ClientResponse into a MediaFirstResponse that pairs a success flag from the HTTP
 * status with the body text.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.sun.jersey.api.client.ClientResponse;

import org.apache.log4j.Logger;

public class MediaFirstApiResponseConvertor {

	public static final Logger logger = Logger.getLogger(MediaFirstApiResponseConvertor.class);

	public static MediaFirstResponse buildMediaFirstResponse(
			ClientResponse response) {
		logger.debug(response.toString());
		Boolean result = isSucessfulResponse(response.getStatus());
		String body = "Get sucessful Response from Media First";
		
		// A 204 response has no entity to read, so the placeholder message is kept as its body.
		if (response.getStatus() != ClientResponse.Status.NO_CONTENT.getStatusCode()) {
			body = response.getEntity(String.class);
			logger.debug("Response body received: "+body);
		}
		

		return new MediaFirstResponse(result,body);
	}

	
	public static Boolean isSucessfulResponse(int statusCode) {
		// Integer division keeps only the hundreds digit: 204/100 is 2, so success, while 302/100
		// is 3, so failure.
		return 2 == (statusCode / 100);
	}
}
