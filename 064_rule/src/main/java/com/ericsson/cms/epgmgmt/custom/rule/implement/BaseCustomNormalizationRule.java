package com.ericsson.cms.epgmgmt.custom.rule.implement;

import com.ericsson.cms.epgmgmt.custom.rule.Context;
import com.ericsson.cms.epgmgmt.custom.rule.ICustomNormalizationRule;
import com.ericsson.cms.epgmgmt.custom.rule.Initialization;
import com.ericsson.cms.epgmgmt.custom.rule.context.RuleContext;
import com.ericsson.cms.epgmgmt.custom.rule.exception.CustomRuleExecutionException;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This base class implements the basic functions of custom rule interface
 * including context initialization and exception handling. The client-side
 * custom rule should inherit this class to implement their own custom rule.
 */
public abstract class BaseCustomNormalizationRule implements
        ICustomNormalizationRule, Initialization {
    
    /**
     * Static and named after the base class, so all subclasses log under one name.
     */
    protected static Logger logger = LoggerFactory.getLogger(BaseCustomNormalizationRule.class);

    protected Context context;

    /**
     * Initialize the custom rule context with properties
     * 
     * @param properties
     *            property map
     */
    public void init(final Map<String, Object> properties) {
        // Replaces any context set earlier, including one given through setContext.
        this.context = new RuleContext(properties);
    }

    /**
     * Run the custom rule with properties.
     */
    @Override
    public void execute(Map<String, Object> properties) {
        try {
            // The context is rebuilt on every run from that run's properties, so nothing carries
            // over between executions.
            init(properties);
            innerExecute(this.context);
        } catch (Exception e) {
            String error = "Custom rule execution encountered error!";
                   // Every failure is wrapped, including a CustomRuleExecutionException thrown by
                   // innerExecute and a failed context build.
                   throw new CustomRuleExecutionException(error, e);
        }
    }

    /**
     * Receives the context built by init for this call; it is never null here.
     */
    public abstract void innerExecute(Context context) throws Exception;

    /**
     * validate the input parameters and returns all error messages on failed
     * parameter validation. The client should override this method to validate
     * the client's parameters if known if needed. This enables validation at
     * parameter binding time.
     * 
     * @return list of error messages, empty list if everything is valid
     */
    public List<String> validate(Map<String, Parameter> parameterValues) {
        // Returns a new list on each call, so callers may add messages to it.
        return new ArrayList<String>();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
