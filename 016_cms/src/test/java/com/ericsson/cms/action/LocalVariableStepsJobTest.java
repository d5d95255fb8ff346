/*
 * Each test parses a one-node jPDL process, sets input variables, signals once and reads back what
 * the node-enter actions wrote. Several steps read or write variables whose names are fixed rather
 * than given in the template: width and height for the aspect ratio and resolution, and
 * validationMessageUpdated for the validation check.
 */
package com.ericsson.cms.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

/**
 * Workflow steps that compute process variables locally, run as the node-enter actions of a
 * jPDL process instance (their String fields set by the process definition, as a template does):
 * the aspect ratio from width/height, the display runtime from a runtime, and the added series
 * categories from a list.
 */
public class LocalVariableStepsJobTest {

    /**
     * The three actions share one node-enter event and run in the order listed, all before the
     * token moves on to end.
     */
    private static final String TEMPLATE = "<process-definition name='prepare'>"
            + "<start-state name='start'><transition to='calc'/></start-state>"
            + "<node name='calc'><event type='node-enter'>"
            + "<action class='com.ericsson.cms.action.CalcAspectRatio'><AspectRatio>aspectRatio</AspectRatio></action>"
            + "<action class='com.ericsson.cms.action.RuntimeAndDisplayRuntimeConverter'>"
            + "<runTime>runtime</runTime><displayRunTime>displayRuntime</displayRunTime></action>"
            + "<action class='com.ericsson.cms.action.GetAddedSeriesFromListActionHandler'>"
            + "<addedSeriesInfoListKey>addedSeries</addedSeriesInfoListKey><seriesIdKey>seriesId</seriesIdKey>"
            + "<categoryNameListKey>categories</categoryNameListKey><isAllAddedKey>allAdded</isAllAddedKey>"
            + "<addedCategoryListKey>addedCategories</addedCategoryListKey></action>"
            + "</event><transition to='end'/></node>"
            + "<end-state name='end'/></process-definition>";

    @Test
    public void stepsSetTheirVariablesInARunningProcess() {
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString(TEMPLATE));
        ContextInstance vars = process.getContextInstance();
        // Inputs are strings, as a template's variables would be; width and height are read by
        // name even though the template never mentions them.
        vars.setVariable("width", "1920");
        vars.setVariable("height", "1080");
        vars.setVariable("runtime", "01:59:30");
        vars.setVariable("seriesId", "S1");
        vars.setVariable("categories", new ArrayList<String>(Arrays.asList("Drama", "Kids")));
        vars.setVariable("addedSeries", new ArrayList<String>(Arrays.asList("S1:Drama:12", "S2:Kids:7")));

        process.signal();

        assertEquals("end", process.getRootToken().getNode().getName());
        // 1920 and 1080 share the divisor 120, which gives 16 and 9.
        assertEquals("16:9", vars.getVariable("aspectRatio"));
        // 01:59:30 is 119.5 minutes; the expected 02:00 means the half minute rounds up to 120
        // minutes, shown as hours and minutes.
        assertEquals("02:00", vars.getVariable("displayRuntime"));
        // Of the two entries only S1:Drama:12 starts with series S1. So Drama counts as added for
        // S1 and Kids does not, which leaves allAdded false and addedCategories holding that one
        // entry.
        assertEquals(Boolean.FALSE, vars.getVariable("allAdded"));
        assertEquals(Arrays.asList("S1:Drama:12"), vars.getVariable("addedCategories"));
    }

    @Test
    public void aZeroHeightLeavesTheAspectRatioUnsetAndTheProcessGoesOn() {
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString("<process-definition name='ratio'>"
                + "<start-state name='start'><transition to='calc'/></start-state>"
                + "<node name='calc'><event type='node-enter'>"
                + "<action class='com.ericsson.cms.action.CalcAspectRatio'><AspectRatio>aspectRatio</AspectRatio></action>"
                + "<action class='com.ericsson.cms.action.CalcResolutionAndAspectRatio'>"
                + "<Resolution>resolution</Resolution><AspectRatio>resolutionAspectRatio</AspectRatio></action>"
                + "</event><transition to='end'/></node>"
                + "<end-state name='end'/></process-definition>"));
        ContextInstance vars = process.getContextInstance();
        vars.setVariable("width", "1920");
        vars.setVariable("height", "0");

        process.signal();

        // Reaching end shows that neither step threw on the zero height.
        assertEquals("end", process.getRootToken().getNode().getName());
        // With height 0 no ratio is computed, so both ratio variables stay unset, while the
        // resolution is still written as width x height.
        assertNull(vars.getVariable("aspectRatio"));
        assertEquals("1920x0", vars.getVariable("resolution"));
        assertNull(vars.getVariable("resolutionAspectRatio"));
    }

    @Test
    public void firstValidationRunReportsNewWarningsAsUpdated() {
        ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString("<process-definition name='validate'>"
                + "<start-state name='start'><transition to='check'/></start-state>"
                + "<node name='check'><event type='node-enter'>"
                + "<action class='com.ericsson.cms.action.CheckValidationMessage'>"
                + "<oldValidationMessageVariableName>oldMessages</oldValidationMessageVariableName>"
                + "<newValidationMessageVariableName>newMessages</newValidationMessageVariableName></action>"
                + "</event><transition to='end'/></node>"
                + "<end-state name='end'/></process-definition>"));
        ContextInstance vars = process.getContextInstance();
        // oldMessages is left unset; with no earlier messages, the new ones count as an update.
        vars.setVariable("newMessages", "Info:checked Warning:no poster");

        process.signal();

        assertEquals("end", process.getRootToken().getNode().getName());
        // The flag is the string "true", not a Boolean, unlike allAdded in the first test.
        assertEquals("true", vars.getVariable("validationMessageUpdated"));
    }
}
