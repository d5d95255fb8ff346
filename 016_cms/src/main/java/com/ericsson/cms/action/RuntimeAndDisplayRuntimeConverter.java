/*
 * Derives an hh:mm display runtime from an hh:mm:ss runtime held in a process variable. The
 * runTime and displayRunTime fields hold the names of the source and target variables. execute
 * reads the source, format rounds the value to whole minutes, and the result is written to the
 * target.
 */
package com.ericsson.cms.action;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * handler to complete runtime and displayruntime from title metadata
 */

public class RuntimeAndDisplayRuntimeConverter implements ActionHandler {
    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = new TitleWoContextLogger(
            Logger.getLogger(RuntimeAndDisplayRuntimeConverter.class));

    
    private String runTime;

    private String displayRunTime;

    private String format(String runTime) {
        String displayRuntime = "";
        // Hours take one or two digits, and minutes and seconds take one or two digits below 60,
        // so "1:5:0" matches and gives "01:05".
        String reg = "([0-9]{1,2}):([0-5]{0,1}[0-9]):([0-5]{0,1}[0-9])";
        if (runTime.matches(reg)) {
            Pattern pattern = Pattern.compile(reg);
            Matcher m = pattern.matcher(runTime);
            if (m.find()) {
                int hour = Integer.valueOf((m).group(1));
                int minutes = Integer.valueOf((m).group(2));
                int seconds = Integer.valueOf((m).group(3));
                // Any nonzero second rounds up to the next minute, with carry into the hour. For
                // example, "1:59:30" gives minute 60, which becomes minute 00 and hour 2, so
                // "02:00".
                int incMin = seconds > 0 ? 1 : 0;
                int newMin = (minutes + incMin) % 60;
                int incHr = (minutes + incMin) / 60;
                int newHour = hour + incHr;
                displayRuntime = String.format("%1$02d", newHour) + ":" + String.format("%1$02d", newMin);
            }
        }
        LOGGER.debug("runtime:" + runTime + ", displayRuntime:" + displayRuntime);
        return displayRuntime;
    }

    public void execute(ExecutionContext context) throws Exception {
        if (context.getVariable(runTime) ==null) {
            String errStr ="The Parameter runTime is not defined in the template!";
            LOGGER.error(errStr);
            throw new Exception(errStr);
        }
        String runtime = (String) context.getVariable(runTime);
        String disRuntime = format(runtime);
        // An unmatched runtime yields an empty string, and that empty string is still written to
        // the display variable after the warning.
        if (disRuntime.isEmpty()) {
            LOGGER.warn(
                    "runtime " + runtime + " format is invalid!!, check if it has format: hh:mm:ss");
        }
        context.setVariable(displayRunTime, disRuntime);
    }

}
