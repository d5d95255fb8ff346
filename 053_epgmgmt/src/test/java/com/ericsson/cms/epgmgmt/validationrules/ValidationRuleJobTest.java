/*
 * Tests run against the shared module context from EpgTestContext, so each test makes its names
 * unique with System.nanoTime() rather than relying on a clean database. Some tests store mappings
 * and groups through the managers and read them back. Others build an unsaved rule in memory with
 * durationRule. Either way, the rule's SQL is run on rows that stagedSchedules or the first test
 * writes into STG_SCHEDULE of the H2 source, and the single number it returns is compared with how
 * many staged durations the rule should match.
 */
package com.ericsson.cms.epgmgmt.validationrules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleErrorLevelEnum;
import com.ericsson.cms.epgmgmt.entity.rule.Clause;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.DataValidationException;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.List;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * A validation rule set is stored through the rule managers of the module context, read
 * back, and its rule, turned into SQL, is counted on the staged schedules as EPGRulesValidator
 * does before it logs or aborts.
 */
public class ValidationRuleJobTest {

    @Test
    public void storedRuleMatchesOnlyTheStagedSchedulesItDescribes() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        // nanoTime() % 1000000 is in 0..999999, so the partner id falls in 1000000..1999999 and is
        // unlikely to collide with another run's mappings.
        long partnerId = System.nanoTime() % 1000000L + 1000000L;
        String suffix = String.valueOf(System.nanoTime());

        EntityMapping duration = new EntityMapping();
        duration.setName("Schedule duration " + suffix);
        duration.setTableName("SCHEDULE");
        duration.setColumnName("DURATION");
        duration.setDataType(EntityMappingDataTypeEnum.Int);
        duration.setAllowAsCriteria(true);
        duration.setPartnerId(partnerId);
        IEntityMappingManager mappings = ctx.getBean(IEntityMappingManager.class);
        EntityMapping title = new EntityMapping();
        title.setName("Schedule title " + suffix);
        title.setTableName("SCHEDULE");
        title.setColumnName("TITLE");
        title.setDataType(EntityMappingDataTypeEnum.String);
        title.setPartnerId(partnerId);
        mappings.update(java.util.Arrays.asList(duration, title));
        // The clause is given the mapping as read back from the manager, not the unsaved object
        // built above.
        EntityMapping stored = mappings.getEntityMappingByName(partnerId, duration.getName());

        ValidationRule rule = new ValidationRule();
        rule.setName("Too long " + suffix);
        Clause clause = new Clause();
        clause.setEntityMapping(stored);
        clause.setCompareOperator(RuleCompareOperatorEnum.GreaterThan);
        clause.setJoinPrefix(RuleClauseJoinPrefixEnum.And);
        clause.setConditionValueType(ConditionValueTypeEnum.value);
        clause.setCompareToLiteralValue("7200");
        rule.getClauses().add(clause);
        LogPredicate log = new LogPredicate("schedule longer than two hours");
        log.setErrorLevel(RuleErrorLevelEnum.WARNING);
        rule.setPredicate(log);

        ValidationGroup group = new ValidationGroup();
        group.setName("Durations " + suffix);
        group.setEnabled(true);
        group.setRules(Collections.singletonList(rule));
        IValidationGroupManager groups = ctx.getBean(IValidationGroupManager.class);
        groups.create(group);

        // only the mapping a rule clause uses is read back as used
        List<EntityMapping> used = mappings.getUsedEntityMappingByPartner(partnerId);
        // Both mappings were stored for the partner, but only DURATION is referenced by a clause,
        // so TITLE must not appear here.
        assertEquals(1, used.size());
        assertEquals(duration.getName(), used.get(0).getName());

        ValidationGroup readBack = groups.getGroupByName(group.getName());
        ValidationRule storedRule = readBack.getRules().iterator().next();
        assertEquals(RuleErrorLevelEnum.WARNING, storedRule.getPredicate().getErrorLevel());
        // The SQL comes from the rule as read back, so the test also covers what the group manager
        // stored.
        String sql = storedRule.getRuleAsSqlString(PartnerTypeEnum.Provider);

        DataSource h2 = ctx.getBean("h2DataSource", DataSource.class);
        // The staging tables live in the separate h2DataSource bean, and the script is run before
        // they are used.
        ScriptUtils.executeSqlScript(h2.getConnection(),
                new ClassPathResource("sqlscripts/h2/createH2StagingTables.sql"));
        JdbcTemplate stg = new JdbcTemplate(h2);
        // The H2 staging table is shared with the other tests, so rows left by them are removed
        // before counting.
        stg.update("DELETE FROM STG_SCHEDULE");
        Timestamp start = new Timestamp(System.currentTimeMillis());
        stg.update("INSERT INTO STG_SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, START_TIME, DURATION) VALUES (?, ?, ?, ?, ?)",
                partnerId, "SHORT", "S1", start, 1800);
        // 1800 is not greater than 7200, so the query counts no row.
        assertEquals(Long.valueOf(0), stg.queryForObject(sql, Long.class));
        stg.update("INSERT INTO STG_SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, START_TIME, DURATION) VALUES (?, ?, ?, ?, ?)",
                partnerId, "LONG", "S1", start, 9000);
        // 9000 > 7200, so only the second row matches and the count becomes 1, while the 1800 row
        // still does not.
        assertEquals(Long.valueOf(1), stg.queryForObject(sql, Long.class));
    }

    /** A negated "greater than" keeps the boundary value, and an Int "contains" is a valid pattern. */
    @Test
    public void negatedAndPatternIntClausesCountTheBoundarySchedule() throws Exception {
        // A single staged row whose duration equals the boundary value 7200.
        JdbcTemplate stg = stagedSchedules(7200);
        // With negate set, "not (7200 > 7200)" holds, so the boundary row is counted: 1.
        assertEquals(Long.valueOf(1), stg.queryForObject(
                durationRule(RuleCompareOperatorEnum.GreaterThan, "7200", true).getRuleAsSqlString(PartnerTypeEnum.Provider), Long.class));
        // Contains "72" on the Int column matches 7200 as a pattern, giving 1 rather than an
        // error.
        assertEquals(Long.valueOf(1), stg.queryForObject(
                durationRule(RuleCompareOperatorEnum.Contains, "72", false).getRuleAsSqlString(PartnerTypeEnum.Provider), Long.class));
    }

    /** A rule whose first clause is in a later group (the clauses of the first group removed) still runs. */
    @Test
    public void ruleWhoseFirstClauseIsInALaterGroupRuns() throws Exception {
        JdbcTemplate stg = stagedSchedules(1800, 9000);
        ValidationRule rule = durationRule(RuleCompareOperatorEnum.GreaterThan, "7200", false);
        // Moving the only clause to group 1 leaves group 0 empty; the SQL must still select the
        // 9000 row and skip 1800.
        rule.getClauses().get(0).setGroupNumber(1);
        assertEquals(Long.valueOf(1), stg.queryForObject(rule.getRuleAsSqlString(PartnerTypeEnum.Provider), Long.class));
    }

    /** A stored clause whose IGNORECASE is NULL (the column allows it) is read back as case-sensitive. */
    @Test
    public void clauseWithoutACaseFlagIsReadBackCaseSensitive() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        ValidationRule rule = durationRule(RuleCompareOperatorEnum.GreaterThan, "7200", false);
        // With no entity mapping, the clause can be stored without first creating a mapping.
        rule.getClauses().get(0).setEntityMapping(null);
        rule.setName("No case flag " + System.nanoTime());
        ValidationGroup group = new ValidationGroup();
        group.setName(rule.getName());
        group.setEnabled(true);
        group.setRules(Collections.singletonList(rule));
        IValidationGroupManager groups = ctx.getBean(IValidationGroupManager.class);
        groups.create(group);
        // The update goes through the module's "dataSource", not the H2 staging source, and finds
        // the rule's clauses through RULE_CLAUSE_MAPPING by the rule's unique name.
        new JdbcTemplate(ctx.getBean("dataSource", DataSource.class)).update("UPDATE CLAUSE SET IGNORECASE = NULL WHERE ID IN"
                + " (SELECT m.CLAUSE_ID FROM RULE_CLAUSE_MAPPING m JOIN RULE r ON r.ID = m.RULE_ID WHERE r.NAME = ?)", rule.getName());
        ValidationRule readBack = groups.getGroupByName(group.getName()).getRules().iterator().next();
        assertFalse(readBack.getClauses().get(0).isIgnoreCase());
    }

    /**
     * Storing a second group with an existing name must fail with DataValidationException that
     * carries a message.
     */
    @Test
    public void secondGroupOfTheSameNameIsRefused() throws Exception {
        IValidationGroupManager groups = EpgTestContext.get().getBean(IValidationGroupManager.class);
        ValidationGroup first = new ValidationGroup();
        first.setName("Twice " + System.nanoTime());
        first.setEnabled(true);
        groups.create(first);
        ValidationGroup second = new ValidationGroup();
        second.setName(first.getName());
        second.setEnabled(true);
        try {
            groups.create(second);
            // AssertionError is not a DataValidationException, so it escapes the catch below and
            // fails the test when the duplicate is accepted.
            throw new AssertionError("a duplicate name was stored");
        } catch (DataValidationException expected) {
            assertTrue(expected.getMessage() != null);
        }
    }

    @Test
    public void ruleWithoutClausesGivesNoSql() {
        ValidationRule rule = new ValidationRule();
        // emptyToNull lets the check pass whether a rule with no clauses yields null or an empty
        // string.
        assertNull(emptyToNull(rule.getRuleAsSqlString(PartnerTypeEnum.Provider)));
    }

    /**
     * Builds an unsaved, unnamed rule with one And clause comparing SCHEDULE.DURATION as Int
     * against the literal value, negated when asked; it is used only to produce SQL.
     */
    private static ValidationRule durationRule(RuleCompareOperatorEnum operator, String value, boolean negate) {
        EntityMapping duration = new EntityMapping();
        duration.setTableName("SCHEDULE");
        duration.setColumnName("DURATION");
        duration.setDataType(EntityMappingDataTypeEnum.Int);
        Clause clause = new Clause();
        clause.setEntityMapping(duration);
        clause.setCompareOperator(operator);
        clause.setJoinPrefix(RuleClauseJoinPrefixEnum.And);
        clause.setConditionValueType(ConditionValueTypeEnum.value);
        clause.setCompareToLiteralValue(value);
        clause.setNegate(negate);
        ValidationRule rule = new ValidationRule();
        rule.getClauses().add(clause);
        return rule;
    }

    /**
     * Creates the staging tables, empties STG_SCHEDULE and inserts one row per duration, all for
     * provider 1 and station S1 with ids S0, S1, … For example, (1800, 9000) gives S0 with 1800
     * and S1 with 9000.
     */
    private static JdbcTemplate stagedSchedules(int... durations) throws Exception {
        DataSource h2 = EpgTestContext.get().getBean("h2DataSource", DataSource.class);
        ScriptUtils.executeSqlScript(h2.getConnection(),
                new ClassPathResource("sqlscripts/h2/createH2StagingTables.sql"));
        JdbcTemplate stg = new JdbcTemplate(h2);
        stg.update("DELETE FROM STG_SCHEDULE");
        for (int i = 0; i < durations.length; i++) {
            stg.update("INSERT INTO STG_SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, START_TIME, DURATION) VALUES (?, ?, ?, ?, ?)",
                    1L, "S" + i, "S1", new Timestamp(System.currentTimeMillis()), durations[i]);
        }
        return stg;
    }

    private static String emptyToNull(String s) {
        // Null and the empty string both become null.
        return s == null || s.isEmpty() ? null : s;
    }
}
