/*
 * Defines the history tokens of the EPG module and the table that maps each token to the creator
 * of its view. EPGApplication strips the module prefix, tests the token against TOKENS and looks
 * the match up in TOKEN_TO_VIEWS. Every entry of TOKENS therefore needs a key in the map, or
 * showPage would receive a null creator. Tokens are dot-separated, with program guide views
 * grouped under pg and rule views under rule.
 */
package com.ericsson.cms.epgmgmt.client;

import com.ericsson.cms.epgmgmt.client.view.ActivityLogViewCreator;
import com.ericsson.cms.epgmgmt.client.view.ETVCustomeSettingViewCreator;
import com.ericsson.cms.epgmgmt.client.view.EditablePgFieldsSettingViewCreator;
import com.ericsson.cms.epgmgmt.client.view.JobListViewCreator;
import com.ericsson.cms.epgmgmt.client.view.NormalizationRuleListViewCreator;
import com.ericsson.cms.epgmgmt.client.view.PluginMgmtViewCreator;
import com.ericsson.cms.epgmgmt.client.view.ProgramGuideViewCreator;
import com.ericsson.cms.epgmgmt.client.view.ProviderViewCreator;
import com.ericsson.cms.epgmgmt.client.view.ReceiverViewCreator;
import com.ericsson.cms.epgmgmt.client.view.ValidationRuleListViewCreator;
import com.ericsson.cms.epgmgmt.client.view.ViewCreator;
import com.google.common.collect.Maps;

import java.util.Map;

/**
 * Token Constants for EPG module.
 *
 */
public class EPGTokenConstants {
    /**
     * Module prefix that the history handler removes, together with one optional dot, before
     * matching.
     */
    public static final String EPGMANAGER = "epg";

    private static final String PG = "pg";
    /**
     * Full token is pg.programGuide; the other grouped tokens are built the same way.
     */
    public static final String PROGRAM_GUIDE = PG + ".programGuide";
    public static final String EDITABLE_PG_FILEDS_SETTING = PG
            + ".editablePgFieldsSetting";

    public static final String PROVIDER = "provider";
    public static final String RECEIVER = "receiver";

    private static final String RULE = "rule";
    public static final String NORMALIZATION_RULE = RULE + ".normalization";
    public static final String VALIDATION_RULE = RULE + ".validation";
    public static final String CUSTOM_FIELD = RULE + ".customfield";

    public static final String JOB_MANAGEMENT = "jobManagement";
    public static final String ACTIVITY_LOG = "activityLog";
    public static final String PLUGIN_MANAGEMENT = "pluginManagement";

    /**
     * Shared name for a create anchor; the rule views declare their own constant with the same
     * text.
     */
    public static final String CREATE = "Create";

    /**
     * Order in which showPage tests tokens. No entry is a prefix of another, so the order does not
     * change which view is picked. Any token added here also needs a creator in TOKEN_TO_VIEWS.
     */
    public static final String[] TOKENS = { PROGRAM_GUIDE,
            EDITABLE_PG_FILEDS_SETTING, PROVIDER, RECEIVER,
            NORMALIZATION_RULE, VALIDATION_RULE, CUSTOM_FIELD,
            JOB_MANAGEMENT, ACTIVITY_LOG, PLUGIN_MANAGEMENT };

    /**
     * Filled in the static block with one creator per token in TOKENS; each creator is reused on
     * every visit to its page.
     */
    public static final Map<String, ViewCreator> TOKEN_TO_VIEWS = Maps
            .newHashMap();

    static {
        // PG
        TOKEN_TO_VIEWS.put(PROGRAM_GUIDE, new ProgramGuideViewCreator());
        TOKEN_TO_VIEWS.put(EDITABLE_PG_FILEDS_SETTING,
                new EditablePgFieldsSettingViewCreator());
        // Provider
        TOKEN_TO_VIEWS.put(PROVIDER, new ProviderViewCreator());
        // Receiver
        TOKEN_TO_VIEWS.put(RECEIVER, new ReceiverViewCreator());
        // Rule
        TOKEN_TO_VIEWS.put(NORMALIZATION_RULE,
                new NormalizationRuleListViewCreator());
        TOKEN_TO_VIEWS.put(VALIDATION_RULE,
                new ValidationRuleListViewCreator());
        TOKEN_TO_VIEWS.put(CUSTOM_FIELD, new ETVCustomeSettingViewCreator());

        // Job Management
        TOKEN_TO_VIEWS.put(JOB_MANAGEMENT, new JobListViewCreator());

        // Activity Log
        TOKEN_TO_VIEWS.put(ACTIVITY_LOG, new ActivityLogViewCreator());

        // Plugin Management
        TOKEN_TO_VIEWS.put(PLUGIN_MANAGEMENT, new PluginMgmtViewCreator());
    }

    /**
     * Private constructor.
     */
    private EPGTokenConstants() {
    }

}
