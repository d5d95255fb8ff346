package com.sysavio.cms.rules.service.category;

import java.util.List;

import javax.ejb.Local;

/**
 * Runs rule sets on titles as a background job (bound as cms/EventHandlerJob/local).
 */
@Local
public interface IEventHandlerJob {

    /**
     * Starts running the rule sets and returns at once; the callback is told the progress and the
     * outcome under the correlation id.
     *
     * @param ruleSetIds the rule sets to run
     * @param titleIds the titles to run them on, or null for the rule sets' own selection
     * @param correlationId the id the callback reports under
     * @param callback told the progress and the outcome
     */
    void runRulesAsync(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId, EventHandlerCallback callback);
}
