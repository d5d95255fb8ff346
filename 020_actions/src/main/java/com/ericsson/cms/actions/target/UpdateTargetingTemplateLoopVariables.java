/*
 * Steps through a comma-separated list of site ids, one per call, keeping the position in the
 * process variable siteIndex. Each call reads siteIds, moves the index forward by one and
 * publishes the trimmed site id at that index, whether another site follows, the new index and the
 * list size. The index only resets when siteIndex is missing or unreadable.
 */
package com.ericsson.cms.actions.target;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class UpdateTargetingTemplateLoopVariables implements ActionHandler {

    private static final long serialVersionUID = 4860895485280005433L;
    private static final Logger logger = Logger.getLogger(UpdateTargetingTemplateLoopVariables.class);

    @Override
    public void execute(ExecutionContext context) throws IOException {
        List<String> siteIdsList = new ArrayList<String>();

        String siteIds = getStringValue(context, Variables.SITE_IDS);
        logger.debug("siteIds=" + siteIds);
        if (siteIds != null) {
            siteIdsList = convertCommaSepListtoList(siteIds);
        }
        // The first call finds no index and uses -1 + 1 = 0; with "a, b,c" the calls give "a",
        // "b", "c", and a fourth call, or a missing siteIds, throws IndexOutOfBoundsException.
        int loopIndex = getIntegerValue(context, Variables.SITE_INDEX, -1) + 1;
        String siteId = siteIdsList.get(loopIndex).trim();
        // With three sites hasMoreSites is true at indexes 0 and 1 and false at index 2.
        boolean hasMoreSites = loopIndex + 1 < siteIdsList.size();

        logger.debug("siteId=" + siteId + ".");
        context.setVariable(Variables.SITE_ID, siteId);
        context.setVariable(Variables.HAS_MORE_SITES, hasMoreSites);
        // Stored as an Integer, so the next call reads it through the instanceof branch.
        context.setVariable(Variables.SITE_INDEX, loopIndex);
        context.setVariable(Variables.SITE_COUNT, new Integer(siteIdsList.size()));
    }

    private List<String> convertCommaSepListtoList(String commaSepList) {
        // split drops trailing empty entries, but "a,,b" keeps an empty middle entry that trims to
        // "".
        return Arrays.asList(commaSepList.split(","));
    }

    private String getStringValue(ExecutionContext context, String variableName) {
        Object value = context.getVariable(variableName);

        return value != null ? value.toString() : null;
    }

    /**
     * Integers are used directly and other values are parsed from their text; an unparseable value
     * is logged and replaced by the default, which restarts the loop at index 0.
     */
    private int getIntegerValue(ExecutionContext context, String variableName, int defaultValue) {
        int intValue = defaultValue;

        Object value = context.getVariable(variableName);

        if (value == null) {
            intValue = defaultValue;
        }
        else {
            if (value instanceof Integer) {
                intValue = (Integer) value;
            }
            else {
                try {
                    intValue = Integer.parseInt(value.toString());
                }
                catch (NumberFormatException e) {
                    logger.warn("Failed to parse value: " + value
                            + " to an integer when getting Site Loop Index, using default value: " + defaultValue, e);
                }
            }
        }

        return intValue;
    }
}
