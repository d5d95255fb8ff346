/*
 * Performs one step of index-based iteration over the "list" parameter. It returns the element at
 * "index", the following index as "next", and whether another element follows as "hasNext", so a
 * workflow can loop by feeding "next" back in as "index".
 */
package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

public class ListIterator extends AbstractMessageDispatcher {

    protected static final String HAS_NEXT = "hasNext";
    protected static final String NEXT = "next";
    protected static final String ELEMENT = "element";
    protected static final String INDEX = "index";
    protected static final String LIST = "list";

    public ListIterator(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);

    }

    @Override
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = createAckResponse();
        List<String> list = getListParameter(LIST);
        int i = getIntegerParameter(INDEX);
        // An index outside the list, including any index on an empty list, throws
        // DispatcherException instead of returning a nack.
        if (i < 0 || i >= list.size()) {
            throw new DispatcherException("Index out of bounds: " + i);
        }
        response.putValue(ELEMENT, list.get(i));
        response.putValue(NEXT, i + 1);
        // For example, with a list of 3 at index 2, the result is the third element, next 3, and
        // hasNext false.
        response.putValue(HAS_NEXT, i < list.size() - 1);
        return response;
    }

}
