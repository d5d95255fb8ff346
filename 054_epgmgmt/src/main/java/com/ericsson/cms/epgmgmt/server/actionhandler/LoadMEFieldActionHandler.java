/*
 * Answers a request for program field labels by reading configuration properties. execute either
 * lists every label in one of four configured groups or, when the request names fields, returns
 * only the labels whose configured field matches. A group property holds comma-separated keys, and
 * each key's label comes from the property named "me." plus the key. The value of that property is
 * the label, optionally followed by a comma and a field name.
 */
package com.ericsson.cms.epgmgmt.server.actionhandler;

import com.ericsson.cms.epgmgmt.config.EPGPropertyPlaceHolderConfigurer;
import com.ericsson.cms.epgmgmt.server.ActionHandler;
import com.ericsson.cms.epgmgmt.shared.DispatchException;
import com.ericsson.cms.epgmgmt.shared.LoadMEFieldSettingAction;
import com.ericsson.cms.epgmgmt.shared.MapResult;
import com.google.common.base.Splitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class LoadMEFieldActionHandler implements ActionHandler<LoadMEFieldSettingAction, MapResult> {
    private static Logger logger = LoggerFactory.getLogger(LoadMEFieldActionHandler.class);
    /**
     * Source of every property read here; it is assigned by the autowired setter and used without
     * a null check.
     */
    EPGPropertyPlaceHolderConfigurer propertiesLoader;

    public static final String ME_PROPERTY_PROFIX = "me.";
    private static final String COMMA_SEPARATOR = ",";
    public static final String QUERY_FIELD_RESOURCE_KEYS = "ProgramQueryFieldsLabel";
    public static final String ENHANCING_FIELD_RESOURCE_KEYS = "ProgramEnhancingFieldsLabel";
    public static final String SELECTED_QUERY_FIELD_RESOURCE_KEYS = "ProgramQueryFieldsSelectedLabel";
    public static final String SELECTED_ENHANCING_FIELD_RESOURCE_KEYS = "ProgramEnhancingFieldsSelectedLabel";

    @Override
    public Class<LoadMEFieldSettingAction> getActionType() {
        return LoadMEFieldSettingAction.class;
    }

    @Override
    public MapResult execute(LoadMEFieldSettingAction action) throws DispatchException {
        MapResult defaultSettingResult = new MapResult();

        // A non-empty set of requested fields takes priority over the plain group listing,
        // whatever the action code; a null or empty set falls through to the switch.
        if (null != action.getSettingFields() && !action.getSettingFields().isEmpty()) {
            return executeSettingFields(action);
        }

        // Codes 0 and 2 list the full query and enhancing groups, and 1 and 3 list their selected
        // subsets; any other code gives an empty map.
        switch (action.getAction()) {
        case 0:
            defaultSettingResult.setMap(loadPgSetting(QUERY_FIELD_RESOURCE_KEYS));
            break;
        case 1:
            defaultSettingResult.setMap(loadPgSetting(SELECTED_QUERY_FIELD_RESOURCE_KEYS));
            break;
        case 2:
            defaultSettingResult.setMap(loadPgSetting(ENHANCING_FIELD_RESOURCE_KEYS));
            break;
        case 3:
            defaultSettingResult.setMap(loadPgSetting(SELECTED_ENHANCING_FIELD_RESOURCE_KEYS));
            break;
        default:
            defaultSettingResult.setMap(Collections.emptyMap());
            break;
        }
        return defaultSettingResult;
    }

    public MapResult executeSettingFields(LoadMEFieldSettingAction action) {
        MapResult settingResult = new MapResult();
        // The selected variants are not used here: codes 0 and 1 both match against the full query
        // group, and 2 and 3 against the full enhancing group.
        switch (action.getAction()) {
        case 0:
            settingResult.setMap(getBySetting(QUERY_FIELD_RESOURCE_KEYS, action.getSettingFields()));
            break;
        case 1:
            settingResult.setMap(getBySetting(QUERY_FIELD_RESOURCE_KEYS, action.getSettingFields()));
            break;
        case 2:
            settingResult.setMap(getBySetting(ENHANCING_FIELD_RESOURCE_KEYS, action.getSettingFields()));
            break;
        case 3:
            settingResult.setMap(getBySetting(ENHANCING_FIELD_RESOURCE_KEYS, action.getSettingFields()));
            break;
        default:
            settingResult.setMap(Collections.emptyMap());
            break;
        }
        return settingResult;
    }

    /**
     * Maps each group key whose configured field is in settingFields to its label, removing each
     * matched field from the set passed in so the loop can stop once all are found. Result order
     * follows HashSet iteration, not the listed order. For example, me.title =
     * "Title,programTitle" with settingFields {programTitle} yields {title=Title} and leaves the
     * set empty.
     */
    public Map<String, Object> getBySetting(String availabelGroup, Set<String> settingFields) {
        Set<String> availabelGroupLableFields = getAvailabelGroupLableFields(availabelGroup);
        Map<String, Object> defaultSetting = new LinkedHashMap<String, Object>();
        for (String key : availabelGroupLableFields) {
            String value = propertiesLoader.getProperty(ME_PROPERTY_PROFIX + key);
            if (!StringUtils.isNotBlank(value)) {
                continue;
            }

            String[] lableValues = value.split(COMMA_SEPARATOR);
            // Only values that split into exactly two parts can match; a bare label gives one part
            // and is skipped.
            if (lableValues.length == 2 && settingFields.contains(lableValues[1])) {
                settingFields.remove(lableValues[1]);
                defaultSetting.put(key, lableValues[0]);
            }
            if (settingFields.isEmpty()) {
                logger.info("settingFields isEmpty");
                break;
            }

        }
        return defaultSetting;
    }

    private Set<String> getAvailabelGroupLableFields(String availabelGroup) {
        String settingKeys = propertiesLoader.getProperty(availabelGroup);
        if (StringUtils.isBlank(settingKeys)) {
            return new HashSet<String>();
        }
        // The set drops duplicate keys, and Splitter does not trim, so spaces around commas stay
        // part of each key.
        return new HashSet<String>(Splitter.on(COMMA_SEPARATOR).splitToList(settingKeys));
    }

    /**
     * Returns key to label for every listed key, in listed order because of the LinkedHashMap;
     * keys whose "me." property is blank are left out, and a blank group gives an empty map.
     */
    public Map<String, Object> loadPgSetting(String settingGroup) {

        Map<String, Object> defaultSetting = new LinkedHashMap<String, Object>();

        String settingKeys = propertiesLoader.getProperty(settingGroup);

        if (StringUtils.isBlank(settingKeys)) {
            return defaultSetting;
        }

        for (String key : Splitter.on(COMMA_SEPARATOR).split(settingKeys)) {
            String value = propertiesLoader.getProperty(ME_PROPERTY_PROFIX + key);
            if (StringUtils.isNotBlank(value)) {
                String[] lableValues = value.split(COMMA_SEPARATOR);
                // Only the part before the first comma is kept, so "Title,programTitle" yields
                // Title.
                defaultSetting.put(key, lableValues[0]);
            }
        }

        return defaultSetting;
    }

    @Autowired
    public void setPropertiesLoader(EPGPropertyPlaceHolderConfigurer propertiesLoader) {
        this.propertiesLoader = propertiesLoader;
    }

}
