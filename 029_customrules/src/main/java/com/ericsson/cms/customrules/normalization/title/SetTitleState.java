/*
 * Moves a title's Title_State custom field through a state machine loaded from an XML profile,
 * which is named by the title asset's Title_State_Machine_Profile field. The rule reads the
 * current state, the pending event and the Required_Title_States list, then clears the event. An
 * empty state is seeded with the machine's initial state, and transitions are followed until the
 * machine returns the state it was given; that last state is written back. When Force_Targeting is
 * "true", the title jumps straight to the final state instead, and in both paths the result is
 * flagged modified.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.customrules.normalization.title.statemachine.StateMachine;
import com.ericsson.cms.customrules.normalization.title.statemachine.StateMachineLoader;
import com.ericsson.cms.customrules.normalization.title.statemachine.TransitionType;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class SetTitleState implements CustomNormalizationRule {

    private static final String SET_TITLE_STATE = "SetTitleState";
    /**
     * Event value passed with an AUTO transition when the current state is not one of the required
     * states.
     */
    private static final String TITLE_EVENT_NOT_REQ = "not_required";
    private static final String STATE_MACHINE_LOCATION = "/opt/sysavio/cms/workflow/preferences/state-machine";
    /**
     * Appended to profile names that lack it before the file is looked up.
     */
    private static final String XML_FILE_EXTENTION = ".xml";
    private static final Logger logger = Logger
        .getLogger(SetTitleState.class);

    public String getName(Locale locale) {
        return NameLookup.lookupValue(SET_TITLE_STATE, locale);
    }

    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
        return variables;
    }

    @Override
    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: " + SET_TITLE_STATE + " for Title " + title.getId());
        RuleResults result = new RuleResults(title);
        Asset titleAsset = (Asset) title.getAssets(AssetType.TITLE.name()).get(0);
        if (titleAsset == null) {
            return result;
        }
        StateMachine titleStateMachine = getTitleStateMachine(titleAsset);
        // Title forced targeting
        if (isForceTargetiing(titleAsset)) {
            consumeEvent(titleAsset);
            setTitleState(titleAsset, titleStateMachine.getFinalState().getName());
            consumeEvent(titleAsset);
            result.setModified(true);
            return result;
        }
        // Read current state, pending event and required states
        String currentTitleState = getCurrentState(titleAsset);
        // The event is read before consumeEvent clears it, so it drives only this run's first
        // transition, and a later run sees an empty event.
        String titleEvent = getEvent(titleAsset);
        Set<String> reqStatesList = getReqStates(titleAsset);
        // Consume event
        consumeEvent(titleAsset);
        // Is it a new title
        if (currentTitleState.isEmpty()) {
            // A missing or blank state is replaced by the initial state and saved at once, even if
            // no later transition moves it.
            logger.info("Title id = " + title.getId() + ", Title_State is NOT set");
            currentTitleState = titleStateMachine.getInitialState().getName();
            setTitleState(titleAsset, currentTitleState);
        }
        logger.info("Title id = " + title.getId() + ", Current Title_State = " + currentTitleState);
        String nextState = transitionTo(titleStateMachine,
                currentTitleState,
                titleEvent,
                reqStatesList);
        // Title_State is written only when it changed, but the result is still flagged modified
        // below, since the event field was cleared anyway.
        if (!nextState.equals(currentTitleState)) {
            // Assign the next Title_State
            logger.info("Title id = " + title.getId() + ", Next Title_State = " + nextState);
            setTitleState(titleAsset, nextState); 

        }
        // Return the result
        result.setModified(true);
        logger.info("Ran Custom normalization rule: " + SET_TITLE_STATE);
        return result;
    }

    /**
     * Recurses until a fixed point. Only the first call carries the caller's event; each later
     * call passes "". Example: state "A" with event "publish" takes an EVENT transition to "B".
     * The recursive call makes an AUTO transition from "B", using "not_required" if "B" is not
     * required. If the machine answers "B", then "B" is returned.
     */
    private String transitionTo(StateMachine titleStateMachine, String currentState, String event, Set<String> reqStatesList) {
        TransitionType type = null;
        if (event != null && !event.isEmpty()) {
            type = TransitionType.EVENT;
        } else {
            type = TransitionType.AUTO;
            // A required state gets an AUTO transition with an empty event; any other state is
            // sent the "not_required" event.
            if (!reqStatesList.contains(currentState) ) {
                event = TITLE_EVENT_NOT_REQ ;
                type = TransitionType.AUTO;
            }
        }
        String nextState = titleStateMachine.transitionTo(currentState, type, event);
        if (nextState.equals(currentState)) {
            return nextState;
        } else {
            return transitionTo(titleStateMachine, nextState, "", reqStatesList);
        }
    }

    private String getCurrentState(Asset titleAsset) {
        return getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Title_State]/@value");
    }

    private void setTitleState(Asset titleAsset, String currentTitleState) {
        titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=Title_State]/@value",currentTitleState);   
    }

    private String getEvent(Asset titleAsset) {
        return getAssetFieldValue(titleAsset,
                "/Fields/CustomFields/CustomField[@name=Title_State_Machine_Event]/@value");
    }

    private StateMachine getTitleStateMachine(Asset titleAsset) {
        String smProfile = getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Title_State_Machine_Profile]/@value");
        return StateMachineLoader.getInstance().loadStateMachine(getTitleStateMachineConfigurationPath(smProfile));
    }

    /**
     * Example: profile "vod" gives STATE_MACHINE_LOCATION/vod.xml when that file exists, otherwise
     * the class path resource vod.xml. URL.getFile keeps percent escapes, so only %20 is turned
     * back into a space. If neither is found, the directory path is returned anyway and the loader
     * receives a path that does not exist.
     */
    private String getTitleStateMachineConfigurationPath(String profile) {
        String fileName;
        if (profile.endsWith(XML_FILE_EXTENTION)) {
            fileName = profile;    
        } else {
            fileName = profile + XML_FILE_EXTENTION;
        }
        String path = STATE_MACHINE_LOCATION + File.separator + fileName;
        if (new File(path).exists()) {
            return path;
        }
        URL url = this.getClass().getClassLoader().getResource(fileName);
        if (url != null) {
            logger.warn("State machine is store in class path, " + fileName);
            return url.getFile().replace("%20", " ");
        } else {
            return path;
        }
    }

    private Set<String> getReqStates(Asset titleAsset) {
        String smReqStates = getAssetFieldValue(titleAsset,
                "/Fields/CustomFields/CustomField[@name=Required_Title_States]/@value");
        // Splits on commas with any surrounding spaces. Example: " a , b " gives {"a", "b"}, while
        // an empty field gives a set holding only "".
        return new HashSet<String>(Arrays.asList(smReqStates.trim().split("\\s*,\\s*")));
    }

    private void consumeEvent(Asset titleAsset) {
        titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=Title_State_Machine_Event]/@value","");
    }

    private boolean isForceTargetiing(Asset titleAsset) {
        // Only the exact, case-sensitive value "true" forces targeting.
        return "true".equals(getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Force_Targeting]/@value"));
    }

    private String getAssetFieldValue(Asset asset, String fieldXpath) {
        Field field = asset.getFirstField(fieldXpath);
        // A missing field yields "", so callers test for emptiness rather than null.
        return (field == null) ? "" : field.getValue();
    }
}
