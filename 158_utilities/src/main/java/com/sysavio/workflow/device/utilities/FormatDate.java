package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.SimpleDateFormat;

/**
 * FormatDate dispatcher implementation.
 * 
 *
 */
public class FormatDate extends AbstractMessageDispatcher {
	/** DATE parameter. */
	protected final static String DATE_LONG_STR = "dateLong";
	/** format date. */
	protected final static String DATE_FORMATTED = "dateFormatted"; 

	/**
	 * constructor.
	 * 
	 * @param conf
	 *            iDispatcher configuration.
	 * @param destination
	 *            IDestination.
	 */
	public FormatDate(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
	}

    /**
     * {@inheritDoc}
     */
    protected WorkflowMessage send() throws Exception {
    	// generate response message
    	WorkflowMessage response = createAckResponse();
    	// get parameters from request
    	String dateLongStr = getParameter(DATE_LONG_STR);
    	//get the formatted date.
    	SimpleDateFormat formatter = new SimpleDateFormat(
    			"yyyy-MM-dd'T'HH:mm:ss");	    
    	// The value is milliseconds since the epoch, formatted in the JVM default time zone;
    	// non-numeric text throws.
    	String formattedDate = formatter.format(Long.valueOf(dateLongStr));
    	response.putValue(DATE_FORMATTED, formattedDate);
    	return response;
    }
}
