/*
 * Returns the number of elements in the "list" parameter under "size" on an ack response.
 */
package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

public class ListSize extends AbstractMessageDispatcher {
    
    private static final String LIST = "list";
    private static final String SIZE = "size";

    public ListSize(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = createAckResponse();
        List<String> list = getListParameter(LIST);
        // The size is sent as a decimal string such as "3", not as a number.
        response.putValue(SIZE, String.valueOf(list.size()));
        return response;
    }
}
