package com.ericsson.cms.epgmgmt.service;

import java.util.concurrent.Callable;

import javax.ws.rs.WebApplicationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class providing try ... catch ... for service exception handling, logging and wrapping.
 * 
 */
public class ServiceExecutor {
	private static Logger logger = LoggerFactory.getLogger(ServiceExecutor.class);

	
	/**
     * Handle the service method invocation. So you do not need to write try ... catch ... but only
     * invoke this execute method.
     * 
     * @param <T>
     *            return type
     * @param msg
     *            error message to be used if exception appears.
     * @param clazzWithMethodName
     *            class and method name, used for log and in the error message.
     * @param callback
     *            callback of the service invocation.
     * @return result of the callback.
     */
    public <T> T executeQuery(String msg, String clazzWithMethodName, Callable<T> callback) {
        // The end line is logged in finally, so it appears on both success and failure.
        logger.debug("{} - start", clazzWithMethodName);
        try {
            return callback.call();
        } catch (DataValidationException ex) {
        	// Validation failures become 400 responses. The log message is prefixed with
        	// clazzWithMethodName.
        	throw RestResponseWrapper.invalidateRequest(ex, clazzWithMethodName + msg);        	
        } catch ( IllegalArgumentException ex){
        	throw RestResponseWrapper.invalidateRequest(ex, clazzWithMethodName + msg);
        
        } catch (WebApplicationException ex) {
            // Caught before the generic Exception branch, so a response the callback built keeps
            // its own status.
            throw ex;
        } catch (Exception ex) {
            // Any other failure becomes a 500 response whose body is only msg.
            throw RestResponseWrapper.terminateOperation(ex, msg);
        } finally {
            logger.debug("{} - end", clazzWithMethodName);
        }
    }


}
