/*
 * Turns a Jersey ClientResponse into a MediaFirstResponse that carries the status code, a success
 * flag for 2xx codes, the first X-MR-RequestId and X-ICID header values, and the body as the
 * message. A 204 response keeps a fixed success text as its message, because no entity is read for
 * it.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.client.MediaFirstResponse;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sun.jersey.api.client.ClientResponse;

import java.util.List;

import org.apache.log4j.Logger;

public class MediaFirstApiResponseConvertor {
    private static final Logger logger = new TitleWoContextLogger(
            Logger.getLogger(MediaFirstApiResponseConvertor.class));

    private static final String HEADER_X_MR_REQUESTID = "X-MR-RequestId";
    private static final String HEADER_X_ICID = "X-ICID";

    private MediaFirstApiResponseConvertor() {

    }

    public static MediaFirstResponse buildMediaFirstResponse(
            final ClientResponse response) {
        logger.debug(response.toString());       
        logger.debug(response.getHeaders());

        final MediaFirstResponse mfResponse = new MediaFirstResponse();

        final int statusCode = response.getStatus();
        mfResponse.setStatusCode(statusCode);

        mfResponse.setResult(isSucessfulResponse(statusCode));

        String body = "Get successful Response from MediaFirst";
        
        final String xmrRequestId = extractTheFirstElementWithNullSafe(response.getHeaders()
                .get(HEADER_X_MR_REQUESTID));
        mfResponse.setXmrRequestId(xmrRequestId);
        final String xicid = extractTheFirstElementWithNullSafe(response.getHeaders()
                .get(HEADER_X_ICID));
        mfResponse.setXicid(xicid);
        

        // Only 204 skips the body; every other status, error codes included, reads the entity as a
        // String, so failure bodies reach the message too.
        if (response.getStatus() != ClientResponse.Status.NO_CONTENT.getStatusCode()) {
            body = response.getEntity(String.class);
            logger.debug("Response body received: " + body);
        }
        mfResponse.setMessage(body);
        
        logger.debug(mfResponse.toString());
        return mfResponse;
    }

    public static Boolean isSucessfulResponse(final int statusCode) {
    	
    	// Integer division keeps only the hundreds digit: 204 / 100 is 2, which gives true, and
    	// 404 / 100 is 4, which gives false.
    	return 2 == statusCode/100;
    }
	
    /**
     * Headers that are absent or have no values give "" instead of null, so the request-id fields
     * are never set to null.
     */
    private static String extractTheFirstElementWithNullSafe(final List<String> list) {
    	
    	if (list!=null && !list.isEmpty()) {
    		return list.get(0);
    	}
    	
    	return "";
    }
 }
