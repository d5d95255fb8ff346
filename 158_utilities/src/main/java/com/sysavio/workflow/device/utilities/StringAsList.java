/*
 * Splits the "string" parameter into a list of trimmed items and returns it as "list". The
 * optional "delimiter" defaults to a comma and is treated by String.split as a regular expression.
 * The optional "discardEmptyTrailing" defaults to true and drops empty trailing items; any value
 * other than "true", in any letter case, keeps them.
 */
package com.sysavio.workflow.device.utilities;

import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.adaptor.dispatcher.DispatcherException;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringAsList extends AbstractMessageDispatcher {
        
    private static final String DEFAULT_DELIMITER = ",";
    private static final String STRING = "string";
    private static final String DELIMITER = "delimiter";
    private static final String LIST = "list";
    private static final String DISCARD_EMPTY_TRAILING = "discardEmptyTrailing";
    
    public StringAsList(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = createAckResponse();
        List<String> list = stringAsList(); 
        response.putValue(LIST, list);
        return response;
    }

    private List<String> stringAsList() throws DispatcherException {
        String s = getParameter(STRING);
        // A null or blank input yields an empty list before the other parameters are read.
        if (s == null || s.trim().isEmpty()) {
            return new ArrayList<String>();
        }
        String delimiter = getOptionalParameter(DELIMITER);
        if (delimiter == null || delimiter.length() == 0) {
            delimiter = DEFAULT_DELIMITER;
        }
        String discardEmptyTrailing = getOptionalParameter(DISCARD_EMPTY_TRAILING);
        discardEmptyTrailing = (discardEmptyTrailing == null ? "true" : discardEmptyTrailing);
            
        // For example, "a, b,," with the default gives ["a", " b"]. With discardEmptyTrailing set
        // to false, the limit of -1 keeps the trailing empties: ["a", " b", "", ""].
        String[] array = Boolean.TRUE.equals(Boolean.valueOf(discardEmptyTrailing))
                ? s.split(delimiter)
                : s.split(delimiter, -1);
        if (array == null || array.length == 0) {
            return new ArrayList<String>();
        }
        
        // Trimming comes after splitting, so spaces around a delimiter are removed. Items made
        // only of spaces become empty strings but stay in the list.
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i].trim();
        }
        // Arrays.asList returns a fixed-size list backed by the array.
        return Arrays.asList(array);
    }
}
