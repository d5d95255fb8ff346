/*
 * Builds the default editable-field settings for programs and schedules from configuration
 * properties. Each group property holds a comma-separated list of field keys. Every key becomes an
 * entry in an insertion-ordered map, defaulting to false, and is overridden by the key's own
 * property value when one is set. The program map and the schedule map are filled in that order
 * and returned together.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.config.EPGPropertyPlaceHolderConfigurer;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DefaultEditablePgSettingResult;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.LoadDefaultEditablePgSettingAction;
import com.google.common.base.Splitter;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class LoadDefaultEditablePgSettingActionHandler
        implements ActionHandler<LoadDefaultEditablePgSettingAction, DefaultEditablePgSettingResult> {

    /**
     * Injected by Spring through setPropertiesLoader, and loadPgSetting reads every property
     * through it.
     */
    EPGPropertyPlaceHolderConfigurer propertiesLoader;

    private static final String COMMA_SEPARATOR = ",";
    static final String EDITABLE_PROGRAM_FIELD_KEYS = "editableProgramFields";
    static final String EDITABLE_SCHEDULE_FIELD_KEYS =  "editableScheduleFields";

    @Override
    public Class<LoadDefaultEditablePgSettingAction> getActionType() {
        return LoadDefaultEditablePgSettingAction.class;
    }

    @Override
    public DefaultEditablePgSettingResult execute(LoadDefaultEditablePgSettingAction action) throws DispatchException {
        DefaultEditablePgSettingResult defaultSettingResult = new DefaultEditablePgSettingResult();
        defaultSettingResult.setProgramSetting(loadPgSetting(EDITABLE_PROGRAM_FIELD_KEYS));
        defaultSettingResult.setScheduleSetting(loadPgSetting(EDITABLE_SCHEDULE_FIELD_KEYS));
        return defaultSettingResult;
    }

    /**
     * Returns an empty map when the group property is blank or absent, so callers never receive
     * null.
     */
    protected Map<String, Boolean> loadPgSetting(String  settingGroup) {
        Map<String, Boolean> defaultSetting = new LinkedHashMap<String, Boolean>();

        String settingKeys = propertiesLoader.getProperty(settingGroup);
        if(StringUtils.isBlank(settingKeys)) {
            return defaultSetting;
        }
        // Splitter keeps empty pieces and does not trim, so "a,,b" gives the keys "a", "" and "b",
        // and "a, b" gives " b" with its leading space.
        for(String key: Splitter.on(COMMA_SEPARATOR).split(settingKeys)) {
            // False is put first so that a key with no property value still appears with a
            // default; a repeated key keeps one entry at its first position.
            defaultSetting.put(key, Boolean.FALSE);

            String value = propertiesLoader.getProperty(key);
            if(StringUtils.isNotBlank(value)) {
                // toBooleanObject maps "true", "on" or "yes" to TRUE and "false", "off" or "no" to
                // FALSE; any other text yields null, which then replaces the false default.
                defaultSetting.put(key, BooleanUtils.toBooleanObject(value));
            }
        }

        return defaultSetting;
    }

    @Autowired
    public void setPropertiesLoader(EPGPropertyPlaceHolderConfigurer propertiesLoader) {
        this.propertiesLoader = propertiesLoader;
    }

}
