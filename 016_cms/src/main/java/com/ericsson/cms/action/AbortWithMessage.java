/*
 * Always aborts process execution by throwing an exception whose text is the process instance
 * followed by the configured abort message, with ${name} references filled from context variables.
 * It keeps no state in the context, so every execution throws.
 */
package com.ericsson.cms.action;

import com.ericsson.cms.prepack.common.pattern.PatternReplacer;

import org.apache.commons.lang.ObjectUtils;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class AbortWithMessage implements ActionHandler {
    private static final long serialVersionUID = 5859397307419356187L;
    private static String VAR_START_TOKEN = "${";
    private static String VAR_END_TOKEN = "}";
    private String abortMessage;

    @Override
    public void execute(final ExecutionContext context) throws Exception {
        PatternReplacer replacer = new PatternReplacer() {
            @Override
            protected String getValueToReplace(String patternKey) {
                // An absent variable resolves to an empty string through ObjectUtils.toString.
                return ObjectUtils.toString(context.getVariable(patternKey));
            }
        };
        String abortMsg = replacer.replacePattern(getAbortMessage(), VAR_START_TOKEN, VAR_END_TOKEN);
        throw new Exception(context.getProcessInstance() + ", aborting execution: " + abortMsg);
    }

    public String getAbortMessage() {
        return abortMessage;
    }

    public void setAbortMessage(String abortMessage) {
        this.abortMessage = abortMessage;
    }
}
