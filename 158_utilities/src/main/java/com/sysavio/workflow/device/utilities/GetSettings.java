/*
 * Answers a workflow request with every setting under the group path in the "path" parameter. The
 * settings come back as two lists on an ack response, "names" and "values". send reads the
 * parameter, has getSettings turn the provider's map into a two-row array, and copies both rows
 * into the lists in the same order, so entry i of names pairs with entry i of values. Any
 * exception is logged with its stack trace and then rethrown to the caller.
 */
package com.sysavio.workflow.device.utilities;

import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Queries setting attributes and values based on the given attribute path.
 */

public class GetSettings extends AbstractMessageDispatcher {

   
    private static final String PATH = "path";
    private static final String VALUES = "values";
    private static final String NAMES = "names";
    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSettings.class));

    public GetSettings(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = null;
        try {
            response = createAckResponse();
            String path = getParameter(PATH);

            List<String> names = new ArrayList<String>();
            List<String> values = new ArrayList<String>();
            logger.debug("path (aka groupPath) " + path);
            // Row 0 holds the keys and row 1 their values, and both rows have the same length.
            // When the provider returns null, the array is 2 x 0, so the loop does nothing and
            // both lists go out empty.
            String[][] responses = getSettings(path);
            for (int i = 0; i < responses[0].length; i++) {
                    names.add(responses[0][i]);
                    values.add(responses[1][i]);
                }

            response.putValue(NAMES, names);
            response.putValue(VALUES, values);

            return response;
        } catch (Exception e) {

            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Builds a 2 x n array from the provider's map for path. Each column is one key and its value,
     * in the map's key iteration order. A null map yields a 2 x 0 array rather than null, so send
     * can index row 0 without a check.
     */
    private String[][] getSettings(String path) {
        // A new provider is created on every call, so no settings state is kept between requests.
        ISettingsProvider settingProvider = new NeptuneSettingsProvider();
        Map<String, String> workflowSetting = settingProvider
                .getProperties(path);

        if (workflowSetting == null) {
            return new String[2][0];
        }
        String[][] responses = new String[2][workflowSetting.size()];
        Set<String> keys = workflowSetting.keySet();

        // counter moves along the columns: for a map iterated as a=1 then b=2, the result is [[a,
        // b], [1, 2]].
        int counter = 0;
        for (String key : keys) {
            responses[0][counter] = key;
            responses[1][counter] = workflowSetting.get(key);
            counter++;
        }

        return responses;

    }
}
