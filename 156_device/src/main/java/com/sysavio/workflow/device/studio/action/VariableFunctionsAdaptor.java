/*
 * Connects workflow requests to the variable-function executors. canDeliver converts the request
 * message and accepts it only when its UID is in Constants.MESSAGE_LIST. transmit converts the
 * request again and sends UIDs in the ad hoc list to AdhocVariableFunctionsExecutor and all others
 * to VariableFunctionsExecutor. It then converts the executor's reply back into an adaptor
 * response. The only instance state is the configuration stored by init, and each conversion uses
 * a newly built WPCLConverter.
 */
package com.sysavio.workflow.device.studio.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorResponseImpl;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.device.adhoc.action.AdhocActionConstants;
import com.sysavio.workflow.device.adhoc.action.AdhocVariableFunctionsExecutor;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

public class VariableFunctionsAdaptor implements IAdaptor {

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(VariableFunctionsAdaptor.class));

    @SuppressWarnings("unused")
    private IAdaptorConfiguration conf = null;

    @Override
    public void destroy() {
    }

    @Override
    public boolean canDeliver(IAdaptorRequest request) {
        try {
            // Any exception from conversion or the UID lookup is caught below, logged with the raw
            // payload and answered with false.
            WorkflowMessage message = (new WPCLConverter()).convert(request.getMessage());
            if (Constants.MESSAGE_LIST.contains(message.getMessageUID().getUID())) {
                return true;
            }
        } catch (Exception ex) {
            logger.warn("Unable to handle message " + request.getMessage().getPayload().getContent(), ex);
            return false;
        }

        return false;
    }

    @Override
    public void init(IAdaptorConfiguration conf) {
        this.conf = conf;
        logger.info("Variable Function Resource Type initialized");
    }

    @Override
    public IAdaptorResponse transmit(IAdaptorRequest request)
                    throws AdaptorException {

        WorkflowMessage message = null;
        try {
            // A message that cannot be converted is reported to the caller as an AdaptorException
            // carrying the original cause.
            message = (new WPCLConverter()).convert(request.getMessage());
        } catch (Exception e) {

            throw new AdaptorException(e);
        }

        WorkflowMessage responseMessage = null;
        // The ad hoc list is checked first, so a UID found there never reaches the general
        // executor.
        if (AdhocActionConstants.MESSAGE_LIST.contains(message.getMessageUID().getUID())) {
        	// A runtime exception from either executor is not caught in this method and propagates
        	// to the caller as is.
        	responseMessage = AdhocVariableFunctionsExecutor.execute(message);
		} else {
			responseMessage = VariableFunctionsExecutor.execute(message);
		}

        try
        {
            // A reply that cannot be converted is logged by its message text and reported as a new
            // AdaptorException.
            return new AdaptorResponseImpl((new WPCLConverter()).convert(responseMessage));
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
            throw new AdaptorException("Problem sending response message.");
        }
    }
}
