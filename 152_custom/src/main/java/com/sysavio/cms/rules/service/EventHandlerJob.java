/*
 * Runs a list of rule sets over a list of titles on a background thread and reports progress and
 * outcome through a callback keyed by the correlation id. runRulesAsync only queues the work. run
 * loads the rule sets once, then for each title reads it, hands it with all the rule sets to the
 * rules engine and stores the title the results carry. Any failure, from a missing title to a
 * failing rule, ends the job at that title and is reported with the share of titles done so far.
 */
package com.sysavio.cms.rules.service;

import com.sysavio.cms.rules.service.category.EventHandlerCallback;
import com.sysavio.cms.rules.service.category.IEventHandlerJob;
import com.sysavio.cms.rules.service.category.IRuleExecutionHandler;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.ejb.Stateless;

import org.apache.log4j.Logger;

/**
 * Runs rule sets on titles in the background (cms/EventHandlerJob/local): the rule engine service's
 * asynchronous normalisation (RunNormalizaitonRuleMessageHandler). Each title is read, run through
 * the rules engine (cms/EventHandler/local) with the rule sets the rule manager holds for the ids,
 * and the title the rules give back is stored; the callback hears the progress after each title
 * and the outcome (100 when all are done, a failure with its message otherwise).
 */
@Stateless(name = "EventHandlerJob")
public class EventHandlerJob implements IEventHandlerJob {

    private static final Logger LOG = Logger.getLogger(EventHandlerJob.class);

    /**
     * One daemon thread is shared by every instance of the bean, so jobs run one after another in
     * submission order and do not keep the JVM alive; a job still queued when the process stops is
     * lost.
     */
    private static final ExecutorService RUNNER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EventHandlerJob");
        t.setDaemon(true);
        return t;
    });

    public void runRulesAsync(final List<Integer> ruleSetIds, final List<Long> titleIds, final String correlationId,
            final EventHandlerCallback callback) {
        // Returns at once, and the caller learns the result only through the callback; run catches
        // its own exceptions, so the returned future carries nothing the callback has not already
        // had.
        RUNNER.submit(() -> run(ruleSetIds, titleIds, correlationId, callback));
    }

    private void run(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId, EventHandlerCallback callback) {
        // Titles finished so far; the catch block uses it to report how far the job got.
        int done = 0;
        try {
            if (titleIds == null || titleIds.isEmpty()) {
                throw new IllegalArgumentException("No titles to run the rule sets " + ruleSetIds + " on");
            }
            List<TreRuleSet> ruleSets = InjectionUtil.injectInstance("cms/RuleManagerImpl/local", IRuleManager.class)
                    .getRuleSets(ruleSetIds);
            // getRuleSets returns only the rule sets it finds and each one once, so an unknown or
            // repeated id gives a shorter list and fails the job before any title is touched.
            if (ruleSets == null || ruleSets.size() != ruleSetIds.size()) {
                throw new IllegalArgumentException("Rule set not found: " + ruleSetIds);
            }
            IRuleExecutionHandler engine = InjectionUtil.injectInstance("cms/EventHandler/local",
                    IRuleExecutionHandler.class);
            ITitleManager titles = InjectionUtil.injectInstance("cms/TitleManagerProxy/local", ITitleManager.class);
            for (Long titleId : titleIds) {
                Title title = titles.get(titleId);
                if (title == null) {
                    throw new IllegalArgumentException("Title " + titleId + " not found");
                }
                RuleResults results = engine.runRuler(title, ruleSets);
                // A title is stored only when the results hold one; titles stored before a later
                // failure stay stored.
                if (results != null && results.getTitle() != null) {
                    titles.update(results.getTitle(), new TitleActionSource("RuleEngine", "RuleSet", correlationId));
                }
                done++;
                // The last title reports nothing here, so 100 is sent only once, by the final
                // message: with 3 titles the progress goes 33, 66, then 100.
                if (done < titleIds.size()) {
                    callback.onMessage(correlationId, true, "Rule sets run on title " + titleId,
                            done * 100 / titleIds.size());
                }
            }
            callback.onMessage(correlationId, true, "Rule sets " + ruleSetIds + " run on " + done + " title(s)", 100);
        } catch (Exception e) {
            LOG.error("Rule sets " + ruleSetIds + " failed (" + correlationId + ")", e);
            // Integer division rounds down, so 2 of 3 titles done reports 66; with no titles there
            // is nothing to divide by, and 0 is sent.
            callback.onMessage(correlationId, false, e.getMessage(),
                    titleIds == null || titleIds.isEmpty() ? 0 : done * 100 / titleIds.size());
        }
    }
}
