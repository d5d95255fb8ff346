/*
 * Looks up one setting by path and name through a settings provider and returns its value in an
 * ACK under value. Both parameters are required strings; a provider that returns no map for the
 * path yields an empty string rather than an error.
 */
package com.sysavio.workflow.device.utilities;

import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This dispatcher selects the setting and returns it.
 * 
 * path -> path
 * name -> name
 *
 *
 */
public class GetSetting extends AbstractMessageDispatcher {

    private static final String PATH = "path"; 
    private static final String NAME = "name"; 
    private static final String VALUE = "value"; 
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSetting.class));
    
    /**
     * constructor.
     * 
     * @param conf  iDispatcher configuration.
     * @param destination destination.
     */
    public GetSetting(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);
    }

    /**
     * send data to the destination and receive response from destination.
     *  
     * @throws Exception
     */
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = null;
        try {
            response = createAckResponse();
            // Name is read before path, so when both are missing the error names name.
            String name = getParameter(NAME);
            String path = getParameter(PATH);
            logger.debug("path " + path + ", name " + name);
            response.putValue(VALUE, getSetting(path, name));
            return response;
        } catch (Exception e) { // log error then re-throw
            // Logs with the stack trace and rethrows, leaving the base dispatcher to build the
            // NACK from the exception message.
            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    private String getSetting(String path, String name) {
        String result = "";
        // A new provider is created on every lookup.
        ISettingsProvider settingProvider = new NeptuneSettingsProvider();
        Map<String, String> setting = settingProvider.getProperties(path);
        if (setting != null) {
            // If the map exists but lacks the name, a standard Map gives null, so the reply
            // carries null rather than the empty default.
            result =  setting.get(name);
        }
        return result;
    }
}
