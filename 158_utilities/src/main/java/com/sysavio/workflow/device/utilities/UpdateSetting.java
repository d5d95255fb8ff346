/*
 * Saves one setting: the "value" parameter is stored under the name given in "name", within the
 * setting group given by "settingspath", and an ack is returned. Any exception, from reading the
 * parameters or from saving, is logged with its stack trace and rethrown to the caller.
 */
package com.sysavio.workflow.device.utilities;

import com.ericsson.neptune.configuration.settings.client.ISettingsProvider;
import com.ericsson.neptune.configuration.settings.client.NeptuneSettingsProvider;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

public class UpdateSetting extends AbstractMessageDispatcher {

    private static final String SETTINGS_PATH = "settingspath";
    private static final String NAME = "name";
    private static final  String VALUE = "value";
    private final static Logger logger = new TitleWoContextLogger(
            Logger.getLogger(UpdateSetting.class));

    public UpdateSetting(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    @Override
    protected WorkflowMessage send() throws Exception {
        WorkflowMessage response = null;
        try {
            // The ack is built before the save but is returned only if updateSetting completes
            // without throwing.
            response = createAckResponse();
            String name = getParameter(NAME);
            String settingsPath = getParameter(SETTINGS_PATH);
            String value = getParameter(VALUE);
            logger.debug("SettingPath (aka SettingGroup) " + settingsPath
                    + ", name (aka path) " + name + ", value (aka setting value) " + value);
            updateSetting(settingsPath, name, value);
         return response;
        } catch (Exception e) {

            logger.error(e.getMessage(), e);
            throw e;
        }
    }

    /**
     * Passes group, name and value in that order to saveSingleSetting, through a new provider
     * created for each call.
     */
    private void updateSetting(String settingGroup, String name, String value) throws Exception {
        ISettingsProvider settingProvider = new NeptuneSettingsProvider();
        settingProvider.saveSingleSetting(settingGroup, name, value);
    }

}
