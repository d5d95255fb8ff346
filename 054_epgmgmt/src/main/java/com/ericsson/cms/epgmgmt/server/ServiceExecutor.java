package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.client.application.ValidationException;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Callable;

import org.apache.log4j.Logger;

/**
 * This class eliminates code duplication in service implementations while
 * adding a layer of protection for invoking GWT services. By providing a
 * callback object, we can apply centralized exception handling and logging.
 */
public class ServiceExecutor {

	/** Logger instance */
	private final Logger logger;

	/**
	 * Constructor.
	 *
	 * @param clazz the type of the clazz
	 */
	@SuppressWarnings("all")
	public ServiceExecutor(Class clazz) {
		logger = Logger.getLogger(clazz);
	}

	/**
	 * Executes the callback function.
	 *
	 * @param <T> the type of the result
	 * @param msg the message
	 * @param method the name of the method
	 * @param callback the call back to invoke
	 * @return the result of the invocation
	 * @throws NeptuneException if there is any error during the process
	 */
	public <T> T invokeMethod(String msg, String method, Callable<T> callback) throws NeptuneException {

		logger.debug(method + " - start");
		try {
			return callback.call();
		} catch (IllegalAccessException e) {
			logger.error(method, e);
			throw new NeptuneException(msg);
		} catch (InvocationTargetException e) {
			logger.error(method, e);
			throw new NeptuneException(msg);
		} catch (DataValidationException e) {
			logger.error(method, e);
			throw new ValidationException(e.getValidationMessages());
		} catch (NeptuneException e) {
			logger.error(method, e);
			throw new NeptuneException(msg);
		} catch (Exception e) {
			logger.error(method, e);
			throw new NeptuneException(msg);
		} finally {
			logger.debug(method + " - end");
		}
	}
}
