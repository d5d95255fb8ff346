/*
 * Holds static helpers for debug logging of a header map and a paginated ingest-status response, a
 * sleep that turns interruption into an unchecked exception, and UTC timestamp formatting. The
 * private constructor keeps the class from being instantiated.
 */
package com.ericsson.cms.mediafirst.util;

import com.ericsson.cms.mediafirst.entity.IngestStatusesPaginatedResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.core.MultivaluedMap;

import org.apache.commons.lang.UnhandledException;
import org.apache.log4j.Logger;

public class MediaFirstUtil {
    private MediaFirstUtil() {}
    
    /**
     * The quoted 'Z' is literal text, so it only matches real UTC because the formatter's zone is
     * set to UTC.
     */
    static final String DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * Writes one debug line per key, showing that key's list of values.
     */
    public static void display(Logger logger, MultivaluedMap<String, String> map) {
        for (String key : map.keySet()) {
            logger.debug(key + ": " + map.get(key));
        }
    }

    public static void display(Logger logger, IngestStatusesPaginatedResponse statusesPaginatedResponse) {
        logger.debug("response token:" + statusesPaginatedResponse.getSkipToken());
        logger.debug("response title size:" + statusesPaginatedResponse.getTitles().size());
    }
    
    /**
     * Wraps InterruptedException in UnhandledException so that callers need no throws clause.
     */
    public static void sleepWithNoCheckedException(int seconds){
    	try{
			TimeUnit.SECONDS.sleep(seconds);
		}catch(InterruptedException e){
			throw new UnhandledException(e);
		}
    }
    
    /**
     * Builds a new SimpleDateFormat on each call because instances hold mutable state; for
     * example, 0 gives "1970-01-01T00:00:00Z".
     */
    public static String convetToUtcStr(long msSince1970){
    	Date date = new Date(msSince1970); 		
    	SimpleDateFormat sdf = new SimpleDateFormat(DATEFORMAT); 
    	sdf.setTimeZone(TimeZone.getTimeZone("UTC")); 
    	return sdf.format(date);
    }
}
