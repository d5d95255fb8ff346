/*
 * Checks that a validation rule set saved through the rule manager is applied by TitleValidator. A
 * short language list passes, a long one throws with exactly one message, and validating as a
 * draft returns that message instead of throwing. setUp binds the rule manager and the event
 * handler in the shared naming map before saving the rule set, and tearDown deletes the rule set
 * before stopping the database.
 */
package com.sysavio.watchpoint.pmm.title;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.cms.rules.service.RuleExecutionHandler;
import com.sysavio.cms.rules.service.RuleManagerImpl;
import com.sysavio.cms.rules.service.category.IRuleManager;
import com.sysavio.marvin.udt.TreCustomRule;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Title validation through the rules engine: a validation rule set with a custom rule, kept by the
 * rule manager (PostgreSQL, schema pmm_test), run by TitleValidator through the
 * "ruleExecutionHandler" bean of the metadata context (cms/EventHandler/local).
 */
public class RulesValidationJobTest {

    /**
     * Field path under which movie() stores the language list.
     */
    private static final String LANG = "/tns:Fields/tns:Language/@value";
    /**
     * Stays null if setUp failed before saving, so tearDown deletes only a rule set that exists.
     */
    private static Integer ruleSetId;
    private static IRuleManager ruleManager;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        ruleManager = new RuleManagerImpl();
        PmmTestNaming.BINDINGS.put("java:global/cms/RuleManagerImpl/local", ruleManager);
        PmmTestNaming.BINDINGS.put("cms/EventHandler/local", new RuleExecutionHandler());
        TreCustomRule rule = new TreCustomRule();
        rule.setClassName("com.sysavio.cms.rules.custom.validation.MovieLangSizeCheck");
        TreRuleSet rs = new TreRuleSet();
        // nanoTime keeps the rule set name distinct between runs in the same schema.
        rs.setRuleName("Movie languages " + System.nanoTime());
        rs.setTpackage(new TrePackage(TrePackage.VALIDATION));
        rs.setRunOnGlobal(true);
        rs.setEvents(Collections.singleton(TreEvent.UIUPDATED));
        List<TreRule> rules = new ArrayList<TreRule>();
        rules.add(rule);
        rs.setRules(rules);
        ruleSetId = ruleManager.saveRuleSet(rs).getRuleSetId();
    }

    @AfterClass
    public static void tearDown() throws Exception {
        if (ruleSetId != null) {
            ruleManager.deleteRuleSet(ruleSetId);
        }
        PmmTestDb.stop();
    }

    /**
     * Builds an unsaved title: a package with one MOVIE item whose language field holds the given
     * text.
     */
    private static Title movie(String languages) {
        Group pkg = new Group();
        pkg.setType("PACKAGE");
        Item movie = new Item();
        movie.setType("MOVIE");
        movie.addField(new Field(LANG, languages));
        pkg.addChild(movie);
        Title title = new Title();
        title.setAsset(pkg);
        return title;
    }

    @Test
    public void validationRuleRefusesTheTitleItFinds() throws Exception {
        TitleValidator validator = new TitleValidator();
        // "en,fr" is five characters long and passes with no messages.
        assertTrue(validator.validate(movie("en,fr"), false).isEmpty());
        try {
            // "en," repeated 400 times is 1200 characters, which the rule set refuses.
            validator.validate(movie(StringUtils.repeat("en,", 400)), false);
            fail("the rule set's error should refuse the title");
        } catch (TitleValidationException e) {
            assertEquals(1, e.getMessages().size());
            // The message is also passed as the assertion text, so a failure shows what the rule
            // returned.
            assertTrue(e.getMessages().get(0).getMessage(), e.getMessages().get(0).getMessage().endsWith("Movie languages size"));
        }
        // a draft is only checked
        assertEquals(1, validator.validate(movie(StringUtils.repeat("en,", 400)), true).size());
    }
}
