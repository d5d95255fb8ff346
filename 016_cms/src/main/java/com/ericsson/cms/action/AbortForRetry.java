/*
 * Fails a jBPM action on alternate executions so that a retry can get past it. The first run
 * records an abort flag and error text in process variables and throws. The next run clears both
 * and returns normally. The abort message may refer to process variables as ${name}, and these are
 * filled from the execution context.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.pattern.PatternReplacer;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import org.apache.commons.lang.ObjectUtils;
import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class AbortForRetry implements ActionHandler {
    private static final long serialVersionUID = 5859397307419356188L;
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AbortForRetry.class));
    private static String VAR_START_TOKEN = "${";
    private static String VAR_END_TOKEN = "}";
    private String abortMessage;
    /**
     * Process variable that carries state from one execution to the next; it is stored as a
     * Boolean and read back through toString, so a String "true" (any case) also counts as set.
     */
    private static final String HAS_BEEN_ABORTED = "Has_Been_Aborted";

    @Override
    public void execute(final ExecutionContext context) throws Exception {
        // Pattern keys are looked up as context variables, and ObjectUtils.toString turns a
        // missing variable into an empty string.
        PatternReplacer replacer = new PatternReplacer() {
            @Override
            protected String getValueToReplace(String patternKey) {
                return ObjectUtils.toString(context.getVariable(patternKey));
            }
        };
        String abortMsg = replacer.replacePattern(getAbortMessage(), VAR_START_TOKEN, VAR_END_TOKEN);
		Boolean hasBeenAborted = false;
		Object abortedObj = context.getVariable(HAS_BEEN_ABORTED);
		if (abortedObj != null) {
			hasBeenAborted = Boolean.valueOf(abortedObj.toString());
		}
		logger.debug("hasBeenAborted: " + hasBeenAborted.toString());
		// Second pass: resetting the flag and clearing the error text lets this node continue now
		// and makes the run after it abort again.
		if (hasBeenAborted) {
			hasBeenAborted = false;
			context.setVariable(HAS_BEEN_ABORTED, hasBeenAborted);
			context.setVariable("error-message", "");
		} else {
			String errMsg =  context.getProcessInstance() + ", aborting execution: " + abortMsg;
			hasBeenAborted = true;
			context.setVariable(HAS_BEEN_ABORTED, hasBeenAborted);
			context.setVariable("error-message", errMsg);
			throw new Exception(errMsg);
        }
    }

    public String getAbortMessage() {
        return abortMessage;
    }

    public void setAbortMessage(String abortMessage) {
        this.abortMessage = abortMessage;
    }
}
