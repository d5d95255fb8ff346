/*
 * Checks the subscription profile provider against rule sets saved in the test database. setUp
 * starts the database, binds a RuleManagerImpl in the test naming bindings, and saves two INGESTED
 * rule sets whose ENHANCEMENT predicates carry the profile ids. The test then asks the provider
 * for a title's profiles per event and for the rule sets that use one profile, and tearDown
 * deletes the saved ids and stops the database.
 */
package com.ericsson.rules.fieldprovider.metadataenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.cms.rules.service.RuleManagerImpl;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;
import com.sysavio.marvin.udt.TreRule;
import com.sysavio.marvin.udt.TreRuleSet;
import com.sysavio.marvin.udt.TreStandardRule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.PmmTestDb;
import com.sysavio.watchpoint.pmm.title.PmmTestNaming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The subscription profiles the rule sets use (the rule manager's rule sets on PostgreSQL, schema
 * pmm_test): an enabled rule set of the event names its profile by an ENHANCEMENT condition;
 * a disabled one is not run on titles but still uses its profile.
 */
public class SubscriptionProfileProviderTest {

    /**
     * Lies between 899,000,001 and 900,999,999 because nanoTime may be negative; e.g. a nanoTime
     * ending in 123456 gives 900123456, so the ids change from run to run.
     */
    private static final long DRAMA_PROFILE = 900000000L + System.nanoTime() % 1000000L;
    /**
     * The next id, so the two profiles never collide.
     */
    private static final long RATING_PROFILE = DRAMA_PROFILE + 1;
    /**
     * Rule set ids in save order: index 0 is the drama set and index 1 is the rating set the test
     * checks; tearDown deletes all of them.
     */
    private static final List<Integer> SAVED = new ArrayList<Integer>();
    private static RuleManagerImpl rules;

    @BeforeClass
    public static void setUp() throws Exception {
        PmmTestDb.start();
        rules = new RuleManagerImpl();
        // Registered under this name in the test bindings before any rule set is saved or any
        // provider is created.
        PmmTestNaming.BINDINGS.put("java:global/cms/RuleManagerImpl/local", rules);
        // The drama profile sits inside an AND with a display-title predicate, so the test checks
        // that it is still found when nested among other conditions.
        ExpNode genre = new ExpList(ExpList.AND, new ArrayList<ExpNode>(Arrays.asList(
            enhancement("Genre", DRAMA_PROFILE),
            new ExpValue(new PredicateRightValue("/Fields/Title/DisplayTitle/Value", "TITLE", FieldType.ASSET,
                Arrays.asList("x"), LogicalOperator.CONTAINS, false)))));
        SAVED.add(save("Drama enhancement", TrePackage.NORMALIZATION, TreEvent.INGESTED, true, genre));
        // Disabled and holding a bare enhancement node, so it is expected absent from the INGESTED
        // profiles but listed among the rule sets that use its profile.
        SAVED.add(save("Rating enhancement", TrePackage.VALIDATION, TreEvent.INGESTED, false, enhancement("Rating", RATING_PROFILE)));
    }

    @AfterClass
    public static void tearDown() throws Exception {
        rules.deleteRuleSets(SAVED);
        PmmTestDb.stop();
    }

    /**
     * The profile id travels as the predicate's second argument in decimal, e.g. 900123456 becomes
     * "900123456", and the field name is the identifier the test reads back.
     */
    private static ExpValue enhancement(String field, long profileId) {
        return new ExpValue(new PredicateRightValue(field, String.valueOf(profileId), FieldType.ENHANCEMENT,
            Arrays.asList("v"), LogicalOperator.EQUAL, false));
    }

    private static Integer save(String name, String pack, TreEvent event, boolean enabled, ExpNode conditions) {
        TreStandardRule rule = new TreStandardRule();
        rule.setConditions(conditions);
        TreRuleSet rs = new TreRuleSet();
        rs.setRuleName(name + " " + System.nanoTime());
        rs.setTpackage(new TrePackage(pack));
        rs.setRunOnGlobal(true);
        rs.setEnabled(enabled);
        rs.setEvents(Collections.singleton(event));
        rs.setRules(new ArrayList<TreRule>(Collections.<TreRule>singletonList(rule)));
        return rules.saveRuleSet(rs).getRuleSetId();
    }

    @Test
    public void profilesOfTheRuleSetsThatRunAndOfEveryRuleSet() {
        ISubscriptionProfileProvider provider = new SubscriptionProfileProvider();
        Collection<Long> ingested = provider.getSubscriptionProfiles(new Title(1L), TreEvent.INGESTED);
        assertTrue(ingested.contains(DRAMA_PROFILE));
        assertFalse(ingested.contains(RATING_PROFILE));
        // No saved rule set listens on TARGETED, so the enabled drama profile must be absent
        // there.
        assertFalse(provider.getSubscriptionProfiles(new Title(1L), TreEvent.TARGETED).contains(DRAMA_PROFILE));

        Collection<RuleSetSubscriptionProfile> using = provider.getAllRulesUsingThisProfile(RATING_PROFILE);
        // Exactly one, since only the rating rule set names RATING_PROFILE; being disabled does
        // not hide it from this lookup.
        assertEquals(1, using.size());
        RuleSetSubscriptionProfile rs = using.iterator().next();
        assertEquals(SAVED.get(1), rs.getRuleSetId());
        assertEquals(Arrays.asList("Rating"), rs.getFieldIdentifiers());
    }
}
