/*
 * Advances a per-title workflow state machine whose state, pending event, profile, required states
 * and force flag live in custom fields of the title's first TITLE asset. runRule loads the machine
 * from an XML profile, reads the current state and event, and clears the event. It then chains
 * transitions through transitionTo until the state stops changing, and writes the result back. A
 * rerun flag held by the title manager can send the title back to the initial state, and
 * title-manager properties for content processing and derived assets are reset when processing
 * ends.
 */
package com.ericsson.cms.customrules.normalization.title;

import com.ericsson.cms.customrules.NameLookup;
import com.ericsson.cms.customrules.normalization.title.statemachine.StateMachine;
import com.ericsson.cms.customrules.normalization.title.statemachine.StateMachineLoader;
import com.ericsson.cms.customrules.normalization.title.statemachine.TransitionType;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.rules.customrules.CustomNormalizationRule;
import com.sysavio.cms.rules.customrules.CustomRuleParameter;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.binder.AssetType;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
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
    private static final String TITLE_EVENT_NOT_REQ = "not_required";
    /**
     * Directory searched first for profile XML files; profile names must resolve inside it.
     */
    private static final String STATE_MACHINE_LOCATION = "/opt/sysavio/cms/workflow/preferences/state-machine";
    private static final String XML_FILE_EXTENTION = ".xml";
    private static final String DO_TARGETING = "Do_Targeting";
    private static final String STRAIGHT_THROUGH_STATE = "STRAIGHT_THROUGH_STATE";
    private static final String IS_CONTENT_PROCESSING = "IS_CONTENT_PROCESSING";
    private static final String CP_RERUN = "CP_RERUN";
    private static final String UPDATED_DERIVED_ASSETS = "UPDATED_DERIVED_ASSETS";

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SetTitleState.class));

    public String getName(Locale locale) {
        return NameLookup.lookupValue(SET_TITLE_STATE, locale);
    }

    /**
     * The rule takes no parameters; all its input comes from the title asset's fields and
     * title-manager properties.
     */
    public List<CustomRuleParameter> getParameters(Locale locale) {
        ArrayList<CustomRuleParameter> variables = new ArrayList<CustomRuleParameter>();
        return variables;
    }

    public RuleResults runRule(Map<String, Object> parameters, Title title) {
        logger.info("Running rule: " + SET_TITLE_STATE + " for Title " + title.getId());
        RuleResults result = new RuleResults(title);

        // A title without an id is returned unmodified before any asset field is read.
        if (title.getId() == null) {
            logger.warn("Title id is: " + title.getId() + ", quit the processing!");
            return result;
        }

        // Only the first TITLE asset is used to hold the state-machine fields.
        Asset titleAsset = (title.getAssets(AssetType.TITLE.name())).get(0);

        StateMachine titleStateMachine = getTitleStateMachine(titleAsset);

        // An empty profile field or a rejected profile name leaves the title unmodified.
        if (titleAsset == null || titleStateMachine == null) {
            return result;
        }

        // Force targeting skips normal transitions: the pending event is cleared, the state jumps
        // straight to the machine's final state, and the event is cleared again.
        if (isForceTargetiing(titleAsset)) {
            consumeEvent(titleAsset);
            setTitleState(titleAsset, titleStateMachine.getFinalState().getName());
            consumeEvent(titleAsset);
            result.setModified(true);
            return result;
        }

        // The event must be read before consumeEvent blanks it, so each event is acted on by one
        // run only.
        String currentTitleState = getCurrentState(titleAsset);
        String titleEvent = getEvent(titleAsset);
        Set<String> reqStatesList = getReqStates(titleAsset);
        consumeEvent(titleAsset);

        // An unset state, which reads as "" from a missing field, is set to the machine's initial
        // state and stored before transitioning from it.
        if (currentTitleState.isEmpty()) {
            logger.info("Title id = " + title.getId() + ", Title_State" + " is NOT set");
            currentTitleState = titleStateMachine.getInitialState().getName();
            setTitleState(titleAsset, currentTitleState);
        }

        logger.info("Title id = " + title.getId() + ", Current Title_State = " + currentTitleState);

        String nextState = transitionTo(titleStateMachine, currentTitleState, titleEvent, reqStatesList);

        // If the title is set for rerun, move it back to the initial state
        String isCpRerunStr = getCpRerunFlag(title);
        // A missing or empty flag means false; otherwise Boolean.valueOf applies, so only "true"
        // in any letter case enables rerun.
        boolean isCpRerun = (isCpRerunStr == null || isCpRerunStr.isEmpty()) ? false : Boolean.valueOf(isCpRerunStr);
        // No transition happened; only when an event was supplied is processing treated as
        // finished, with a rerun first resetting the title to the initial state.
        if (nextState.equals(currentTitleState)) {
            if (titleEvent != null && !titleEvent.isEmpty()) {
                if (isCpRerun) {
                    nextState = titleStateMachine.getInitialState().getName();
                    setTitleState(titleAsset, nextState);
                }

                TitleManagerHelper.getTitleManager().setProperty(title.getId(), IS_CONTENT_PROCESSING, "false");
                TitleManagerHelper.getTitleManager().setProperty(title.getId(), UPDATED_DERIVED_ASSETS, "");

            }
        } else {
            // Reaching Do_Targeting ends content processing; on a rerun the title instead restarts
            // at the initial state and Do_Targeting is stored as STRAIGHT_THROUGH_STATE.
            if (nextState.equals(DO_TARGETING)) {
                if (!isCpRerun) {

                    TitleManagerHelper.getTitleManager().setProperty(title.getId(), IS_CONTENT_PROCESSING, "false");
                    TitleManagerHelper.getTitleManager().setProperty(title.getId(), UPDATED_DERIVED_ASSETS, "");

                } else {
                    // On rerun, restart from the initial state and remember Do_Targeting as the straight-through state
                    nextState = titleStateMachine.getInitialState().getName();

                    TitleManagerHelper.getTitleManager().setProperty(title.getId(), STRAIGHT_THROUGH_STATE, DO_TARGETING);
                    TitleManagerHelper.getTitleManager().setProperty(title.getId(), IS_CONTENT_PROCESSING, "false");
                    TitleManagerHelper.getTitleManager().setProperty(title.getId(), UPDATED_DERIVED_ASSETS, "");
                }
            }

            logger.info("Title id = " + title.getId() + ", Next Title_State = " + nextState);
            // Written after the rerun override, so a rerun stores the initial state rather than
            // Do_Targeting.
            setTitleState(titleAsset, nextState);

        }

        // Every path reaching here reports modified, even when the state did not change.
        result.setModified(true);
        logger.info("Ran Custom normalization rule: " + SET_TITLE_STATE);

        return result;
    }

    /**
     * Resolves the state reached by applying the event and then following automatic transitions
     * until the machine returns the same state. With an event the first step is an EVENT
     * transition; without one it is AUTO, and a current state not listed as required is given the
     * "not_required" event. Example: from A with event "x" the machine goes to B, the recursive
     * call passes "" so B takes an AUTO step to C, and if C maps to itself the result is C.
     */
    private String transitionTo(StateMachine titleStateMachine, String currentState, String event,
            Set<String> reqStatesList) {
        TransitionType type = null;

        if (event != null && !event.isEmpty()) {
            type = TransitionType.EVENT;
        } else {
            type = TransitionType.AUTO;

            if (!reqStatesList.contains(currentState)) {
                event = TITLE_EVENT_NOT_REQ;
                type = TransitionType.AUTO;
            }
        }

        String nextState = titleStateMachine.transitionTo(currentState, type, event);

        // Recursion stops once the machine leaves the state unchanged; each later step passes an
        // empty event.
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
        titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=Title_State]/@value", currentTitleState);
    }

    private String getEvent(Asset titleAsset) {
        return getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Title_State_Machine_Event]/@value");
    }

    private String getCpRerunFlag(Title title) {
        return TitleManagerHelper.getTitleManager().getProperty(title.getId(), CP_RERUN);
    }

    private StateMachine getTitleStateMachine(Asset titleAsset) {
        String smProfile = getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Title_State_Machine_Profile]/@value");

        // An empty profile field, which is what a missing field reads as, means no machine is
        // loaded.
        if (smProfile != null && !smProfile.isEmpty()) {
            String configurationPath = getTitleStateMachineConfigurationPath(smProfile);
            if (configurationPath == null) {
                logger.warn("State machine profile is not located in " + STATE_MACHINE_LOCATION + ": " + smProfile);
                return null;
            }
            return StateMachineLoader.getInstance().loadStateMachine(configurationPath);
        }

        return null;
    }

    private String getTitleStateMachineConfigurationPath(String profile) {
        String fileName;
        // ".xml" is appended only when missing, so "vod" and "vod.xml" both become "vod.xml".
        if (profile.endsWith(XML_FILE_EXTENTION)) {
            fileName = profile;
        } else {
            fileName = profile + XML_FILE_EXTENTION;
        }

        // Names that normalize to a location outside the directory, such as "../x.xml", are
        // rejected before any file lookup.
        if (!isInsideStateMachineLocation(fileName)) {
            return null;
        }

        String path = STATE_MACHINE_LOCATION + File.separator + fileName;

        // Lookup order is the file in the directory, then a classpath resource of the same name,
        // then the directory path even though that file is absent, leaving the loader to handle
        // it.
        if (new File(path).exists()) {
            return path;
        }

        URL url = getClass().getClassLoader().getResource(fileName);
        if (url != null) {
            logger.warn("State machine is store in class path, " + fileName);
            // URL.getFile keeps percent-encoding, so encoded spaces are turned back into spaces
            // for the file path.
            return url.getFile().replace("%20", " ");
        }

        return path;
    }

    /**
     * Resolves the name against the normalized base and normalizes again so ".." segments take
     * effect; the result must lie under the base and may not be the base itself.
     */
    private boolean isInsideStateMachineLocation(String fileName) {
        Path base = Paths.get(STATE_MACHINE_LOCATION).normalize();
        Path target = base.resolve(fileName).normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    private Set<String> getReqStates(Asset titleAsset) {
        String smReqStates = getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Required_Title_States]/@value");
        // Splits on commas with any surrounding whitespace, so " A , B " gives {"A", "B"}; an
        // empty field gives a set holding only "".
        return new HashSet<String>(Arrays.asList(smReqStates.trim().split("\\s*,\\s*")));
    }

    private void consumeEvent(Asset titleAsset) {
        titleAsset.updateFieldValue("/Fields/CustomFields/CustomField[@name=Title_State_Machine_Event]/@value", "");
    }

    private boolean isForceTargetiing(Asset titleAsset) {
        // Only the exact lowercase "true" forces targeting.
        return "true".equals(getAssetFieldValue(titleAsset, "/Fields/CustomFields/CustomField[@name=Force_Targeting]/@value"));
    }

    private String getAssetFieldValue(Asset asset, String fieldXpath) {
        // Reads the first matching field only; a missing field yields "", so callers test isEmpty
        // rather than null.
        Field f = asset.getFirstField(fieldXpath);

        return f == null ? "" : f.getValue();
    }
}
