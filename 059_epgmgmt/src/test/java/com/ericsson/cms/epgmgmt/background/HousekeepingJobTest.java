/*
 * Runs two provider-cleanup checks against the master data source of the shared context. The first
 * inserts a station, a headend, a lineup and two program, cast and schedule sets for one provider:
 * one set last updated 60 days ago, the other now. It runs the expired-data cleaner, expects only
 * the recent set to remain, then deletes the provider and expects all of its rows gone while a
 * second provider's rows stay. The second test puts a custom field into a rule clause inside a
 * validation group, deletes the provider and expects the field and rule gone. Both tests poll
 * after removePartnerById, so removal may finish after the call returns.
 */
package com.ericsson.cms.epgmgmt.background;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.entity.rule.Clause;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.ValidationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.LogPredicate;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.IValidationGroupManager;

import java.sql.Timestamp;
import java.util.Collections;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Housekeeping: the module's expired-data cleaner removes a provider's guide rows last updated
 * before the provider's retention (31 days without a setting) and keeps the recent ones; deleting a
 * provider removes the rest of its guide.
 */
public class HousekeepingJobTest {

    @Test
    public void expiredGuideDataIsPurgedAndADeletedProvidersGuideRemoved() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("housekeeping-provider-" + System.nanoTime());
        long id = partners.create(provider);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        // Sixty days back is past the 31-day retention that applies when the provider has no
        // setting.
        Timestamp old = new Timestamp(System.currentTimeMillis() - 60L * 24 * 3600 * 1000);
        Timestamp now = new Timestamp(System.currentTimeMillis());
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION, UPDATE_DATE) VALUES (?, '1', 'Kept', 'K', 'none', ?)", id, now);
        master.update("INSERT INTO HEADEND (PROVIDER_ID, HEADEND_ID, HEADEND_LOCATION, MSO_NAME, TIME_ZONE) VALUES (?, 'H', 'L', 'M', 'UTC')", id);
        master.update("INSERT INTO LINEUP (PROVIDER_ID, LINEUP_ID, HEADEND_ID, STATION_ID, SERVICE_TIER, TMS_CHANNEL) VALUES (?, '1', 'H', '1', '1', '1')", id);
        // Each pair gives the id shared by the program, cast and schedule rows, and the schedule's
        // start. OLD rows get the 60-day-old update date and NEW rows the current one.
        String[][] guide = { { "OLD", "2020-01-01 10:00:00" }, { "NEW", "2030-01-01 10:00:00" } };
        for (String[] g : guide) {
            Timestamp updated = "OLD".equals(g[0]) ? old : now;
            master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE, UPDATE_DATE) VALUES (?, ?, 'T', ?)", id, g[0], updated);
            master.update("INSERT INTO PROGRAM_CAST (PROVIDER_ID, PROGRAM_ID, SEQ, FIRST_NAME, UPDATE_DATE) VALUES (?, ?, 1, 'A', ?)", id, g[0], updated);
            master.update("INSERT INTO SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, PROGRAM_ID, START_TIME, DURATION, SCHEDULE_LANGUAGE, CC, UPDATE_DATE)"
                    + " VALUES (?, ?, '1', ?, ?, 60, 'en', 'N', ?)", id, g[0], g[0], Timestamp.valueOf(g[1]), updated);
        }

        // The cleaner is looked up by bean name and run on this thread, so its effect is visible
        // at once.
        ctx.getBean("epgExpiredDataCleaner", Runnable.class).run();

        // Only the table name is formatted into the SQL; the provider id stays a bind parameter.
        String count = "SELECT COUNT(*) FROM %s WHERE PROVIDER_ID = ?";
        for (String table : new String[] { "SCHEDULE", "PROGRAM", "PROGRAM_CAST" }) {
            // Each of the three tables keeps one row for the provider. The table name is the
            // assertion message, so a failure shows which table held the wrong count.
            assertEquals(table, Integer.valueOf(1), master.queryForObject(String.format(count, table), Integer.class, id));
        }
        // The surviving schedule is the NEW one.
        assertEquals("NEW", master.queryForObject("SELECT PROGRAM_ID FROM SCHEDULE WHERE PROVIDER_ID = ?", String.class, id));

        // A second provider with its own station and image row shows that deletion is limited to
        // the deleted provider's id.
        Provider other = new Provider();
        other.setName("housekeeping-other-" + System.nanoTime());
        long otherId = partners.create(other);
        master.update("INSERT INTO STATION (PROVIDER_ID, STATION_ID, STATION_NAME, CALL_SIGN, AFFILIATION, UPDATE_DATE) VALUES (?, '1', 'Other', 'O', 'none', ?)", otherId, now);
        for (long partner : new long[] { id, otherId }) {
            master.update("INSERT INTO IMAGE_FILES (ENTITY_TYPE, IMAGE_FILE_ID, PROVIDER_ID, IS_FILE_READY) VALUES ('P', 'I1', ?, 0)", partner);
        }

        partners.removePartnerById(id);
        // Polls the HEADEND count at most 50 times, 200 ms apart (10 s), and stops as soon as it
        // reaches zero. The asserts below still fail if rows remain.
        for (int i = 0; i < 50 && master.queryForObject(String.format(count, "HEADEND"), Integer.class, id) > 0; i++) {
            Thread.sleep(200);
        }
        // All seven tables must be empty for the deleted provider, including the station, lineup
        // and headend rows that the cleaner kept.
        for (String table : new String[] { "SCHEDULE", "PROGRAM", "PROGRAM_CAST", "STATION", "LINEUP", "HEADEND", "IMAGE_FILES" }) {
            assertEquals(table, Integer.valueOf(0), master.queryForObject(String.format(count, table), Integer.class, id));
        }
        // The other provider's station and image rows must still count one each.
        for (String table : new String[] { "STATION", "IMAGE_FILES" }) {
            assertEquals("other provider's " + table, Integer.valueOf(1), master.queryForObject(String.format(count, table), Integer.class, otherId));
        }
    }

    /** A provider whose custom field a rule uses is deleted with the field and the rule (ENTITY_MAPPING's delete failed on CLAUSE's reference). */
    @Test
    public void providerWithACustomFieldInARuleIsDeleted() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("custom-field-provider-" + System.nanoTime());
        long id = partners.create(provider);
        // The custom field maps SCHEDULE.DURATION as an Int. Its name carries the provider id so
        // that it is unique per run.
        EntityMapping field = new EntityMapping();
        field.setName("Rating " + id);
        field.setTableName("SCHEDULE");
        field.setColumnName("DURATION");
        field.setDataType(EntityMappingDataTypeEnum.Int);
        field.setPartnerId(id);
        IEntityMappingManager fields = ctx.getBean(IEntityMappingManager.class);
        fields.update(Collections.singletonList(field));
        ValidationRule rule = new ValidationRule();
        rule.setName("Rated " + id);
        Clause clause = new Clause();
        // The clause references the mapping as read back from the manager after update, not the
        // local object.
        clause.setEntityMapping(fields.getEntityMappingByName(id, field.getName()));
        clause.setCompareOperator(RuleCompareOperatorEnum.GreaterThan);
        clause.setJoinPrefix(RuleClauseJoinPrefixEnum.And);
        clause.setConditionValueType(ConditionValueTypeEnum.value);
        // Builds the condition DURATION > 5 against a literal value, joined with And.
        clause.setCompareToLiteralValue("5");
        rule.getClauses().add(clause);
        rule.setPredicate(new LogPredicate("rated"));
        ValidationGroup group = new ValidationGroup();
        group.setName("Ratings " + id);
        group.setRules(Collections.singletonList(rule));
        // Creating the group stores the rule and its clause, so the clause refers to the
        // provider's mapping when the provider is deleted.
        ctx.getBean(IValidationGroupManager.class).create(group);

        partners.removePartnerById(id);
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        // Same bounded polling as above, on the provider's ENTITY_MAPPING rows.
        for (int i = 0; i < 50 && master.queryForObject("SELECT COUNT(*) FROM ENTITY_MAPPING WHERE PARTNER_ID = ?", Integer.class, id) > 0; i++) {
            Thread.sleep(200);
        }
        assertEquals(Integer.valueOf(0), master.queryForObject("SELECT COUNT(*) FROM ENTITY_MAPPING WHERE PARTNER_ID = ?", Integer.class, id));
        assertEquals(Integer.valueOf(0), master.queryForObject("SELECT COUNT(*) FROM RULE WHERE NAME = ?", Integer.class, rule.getName()));
        // The group is still found by name but holds no rules.
        assertEquals(0, ctx.getBean(IValidationGroupManager.class).getGroupByName(group.getName()).getRules().size());
    }
}
