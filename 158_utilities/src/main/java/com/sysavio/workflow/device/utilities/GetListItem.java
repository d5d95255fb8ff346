/*
 * Extends the ListIterator reply by echoing the request's index parameter back as an Integer under
 * originalIndex.
 */
package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

public class GetListItem extends ListIterator {
    
    private static final String ORIGINAL_INDEX = "originalIndex";
    
    /**
     * constructor.
     *
     * @param conf
     *            iDispatcher configuration.
     * @param destination
     *            IDestination.
     */
    public GetListItem(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }
    
	/*
     * (non-Javadoc)
     *
     * @see com.sysavio.workflow.device.utilities.ListIterator#send()
     */
	protected WorkflowMessage send() throws Exception {
    WorkflowMessage response = super.send();
    // The index must be a numeric string: a missing value raises RuntimeException and a non-number
    // NumberFormatException, both of which become a NACK in the base dispatcher.
    int i = getIntegerParameter("index");
    response.putValue(ORIGINAL_INDEX, Integer.valueOf(i));
    return response;
}
}
