/*
 * GWT RPC servlet that passes client actions to the Spring dispatch bean, either one at a time or
 * as a batch. Errors are logged and reach the client as DispatchException. In a batch each
 * action's outcome is recorded separately, so one failure does not stop the rest.
 */
package com.ericsson.cms.epgmgmt.server;

import com.ericsson.cms.epgmgmt.client.rpc.IEPGShadowDispatchService;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.shared.Action;
import com.ericsson.cms.epgmgmt.shared.BatchResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.Result;
import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server side implementation of the RPC service.
 */
public class EPGDispatchService extends RemoteServiceServlet implements IEPGShadowDispatchService {

	private static final long serialVersionUID = 2057353352130429344L;

	private static Logger logger = LoggerFactory.getLogger(EPGDispatchService.class);
	
	private static final String EXECUTE_ERROR_MESSAGE = "error when executing action handlers";

	/**
	 * Fetched from the application context while the servlet is constructed, so that context must
	 * already be up; transient keeps it out of the servlet's serialized form.
	 */
	private final transient Dispatch dispatch = ApplicationContextUtil.getBean("defaultDispatch", Dispatch.class);

	public EPGDispatchService() {
		logger.debug("GWT dispatch loaded [{}]", dispatch.getClass());
	}

	@Override
	public Result execute(Action<?> action) throws DispatchException {
		try {
			return dispatch.execute(action);
		} catch (DispatchException e) {
			logger.error(EXECUTE_ERROR_MESSAGE, e);
			throw e;
		} catch (Exception e) {
			logger.error(EXECUTE_ERROR_MESSAGE, e);
			// Other exceptions become a DispatchException whose message is their full stack trace,
			// so the client sees the server-side cause.
			throw new DispatchException(ExceptionUtils.getFullStackTrace(e));
		}
	}

	@Override
	public List<BatchResult> execute(List<Action<?>> actions) throws DispatchException {

		List<BatchResult> l = new ArrayList<BatchResult>();

		// Null or empty input returns an empty list, not null.
		if (actions == null || actions.isEmpty()) {
			return l;
		}
		
		for (Action<?> action : actions) {
			BatchResult batchResult = new BatchResult();

			try {
				batchResult.setResult(dispatch.execute(action));
				batchResult.setSucceed(true);
			} catch (DispatchException e) {
				logger.error(EXECUTE_ERROR_MESSAGE, e);
				batchResult.setException(e);
				batchResult.setSucceed(false);
			} catch (Exception e) {
				logger.error(EXECUTE_ERROR_MESSAGE, e);
				// Unlike the single-action path, the exception itself is handed to the
				// DispatchException constructor, not its stack trace text.
				batchResult.setException(new DispatchException(e));
				batchResult.setSucceed(false);
			}
			
			l.add(batchResult);
		}
		
		return l;
	}

}
