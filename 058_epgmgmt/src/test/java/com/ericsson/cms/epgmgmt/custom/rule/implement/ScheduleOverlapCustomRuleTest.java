/*
 * Checks that the loader finds the overlap rule, that the rule's default parameters validate, and
 * that running it moves the later of two overlapping staged schedules to the end of the earlier
 * one. The first test creates a provider in the master store and stages one station and two
 * schedules in the H2 staging tables. It then builds the nested property maps that
 * CustomRuleLoader.execute reads, runs the rule and reads the later row back. The second test
 * expects validation to reject an unknown crop type. Both tests get the shared context before
 * findRule, so the loader's metadata is in place.
 */
package com.ericsson.cms.epgmgmt.custom.rule.implement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.custom.rule.context.CustomRuleMetaData;
import com.ericsson.cms.epgmgmt.custom.rule.param.Parameter;
import com.ericsson.cms.epgmgmt.custom.rule.param.StringParameter;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.normalizationrules.CustomRuleLoader;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * The custom rule SPI. The module context's CustomRuleLoader finds the built-in rule jar in
 * the rule folder, and the overlap rule crops overlapping staged schedules of a provider.
 */
public class ScheduleOverlapCustomRuleTest {

    /**
     * One key serves three calls: finding the rule's metadata, validate, and execute.
     */
    private static final String GLOBAL_NAME = "ScheduleDurationOverlappingManager";

    @Test
    public void builtInRuleIsLoadedAndCropsTheLaterOverlappingSchedule() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        CustomRuleMetaData metaData = findRule();
        List<Parameter> params = metaData.getParameters();
        // The rule's own default parameter values must produce an empty error list.
        assertTrue(CustomRuleLoader.validate(GLOBAL_NAME, params).isEmpty());

        Provider provider = new Provider();
        // The nanoTime suffix keeps the provider name unique among tests that share one context.
        provider.setName("overlap-provider-" + System.nanoTime());
        long providerId = ctx.getBean(IPartnerManager.class).create(provider);

        DataSource h2 = ctx.getBean("h2DataSource", DataSource.class);
        // The staging tables are created on the H2 source, not the master data source.
        ScriptUtils.executeSqlScript(h2.getConnection(),
                new ClassPathResource("sqlscripts/h2/createH2StagingTables.sql"));
        JdbcTemplate stg = new JdbcTemplate(h2);
        long day = 24L * 3600 * 1000;
        // Rounds the current time down to a whole day in epoch milliseconds, then adds one day.
        // For example, 1.5 days becomes 1 day and then 2 days: the next UTC midnight.
        Timestamp start = new Timestamp((System.currentTimeMillis() / day) * day + day);
        stg.update("INSERT INTO STG_STATION (PROVIDER_ID, STATION_ID) VALUES (?, ?)", providerId, "S1");
        // 00:00-01:00 then 00:30-02:00 tomorrow: the later one must start at 01:00 and last 3600 s
        insertSchedule(stg, providerId, "SCH1", start, 3600);
        // SCH2 starts 1800 s after SCH1 and lasts 5400 s, so it ends at start+7200 s. SCH1 ends at
        // start+3600 s, giving 1800 s of overlap.
        insertSchedule(stg, providerId, "SCH2", new Timestamp(start.getTime() + 1800 * 1000), 5400);

        // The rule runs with its default values, keyed by parameter name.
        Map<String, Object> values = new HashMap<String, Object>();
        for (Parameter p : params) {
            values.put(p.getName(), p.getValue());
        }
        // Holds the rule class, the provider whose rows are touched, the H2 staging source as the
        // local source and the master source as the remote one.
        Map<String, Object> sys = new HashMap<String, Object>();
        sys.put("RULE_CLASS", metaData.getRuleClass());
        sys.put("CURRENT_PARTNER_ID", providerId);
        sys.put("LOCAL_DATA_SOURCE", h2);
        sys.put("REMOTE_DATA_SOURCE", ctx.getBean("dataSource"));
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("GLOBAL_NAME", GLOBAL_NAME);
        props.put("CUSTOM_RULE_PARAMETERS", values);
        props.put("EPG_SYS_PROPERTIES", sys);
        CustomRuleLoader.execute(props);

        Map<String, Object> later = stg.queryForMap(
                "SELECT START_TIME, DURATION FROM STG_SCHEDULE WHERE PROVIDER_ID = ? AND SCHEDULE_ID = 'SCH2'", providerId);
        // The new start is start+3600 s, and the duration is 5400-1800 = 3600 s, so the end stays
        // at start+7200 s. DURATION is read as a Number because the driver may return Integer or
        // Long.
        assertEquals(new Timestamp(start.getTime() + 3600 * 1000), later.get("START_TIME"));
        assertEquals(3600L, ((Number) later.get("DURATION")).longValue());
    }

    @Test
    public void unknownResolveStrategyIsRejected() throws Exception {
        // Called only to start the shared context before findRule.
        EpgTestContext.get();
        findRule();
        // A single crop-type value, "CROP_BOTH", which the test expects to produce exactly one
        // validation error.
        List<Parameter> params = Collections.<Parameter>singletonList(new StringParameter(
                ScheduleDurationOverlappingManagerRule.FIELD_NAME_CROP_TYPE, "CROP_BOTH", "strategy", "bad strategy"));
        assertEquals(1, CustomRuleLoader.validate(GLOBAL_NAME, params).size());
    }

    private static CustomRuleMetaData findRule() {
        for (CustomRuleMetaData m : CustomRuleLoader.getMetaData()) {
            if (GLOBAL_NAME.equals(m.getGlobalName())) {
                return m;
            }
        }
        // The message lists whatever metadata was loaded, to show why the lookup failed.
        throw new AssertionError("built-in rule not loaded: " + CustomRuleLoader.getMetaData());
    }

    /**
     * Every schedule goes on station S1, the only station row staged.
     */
    private static void insertSchedule(JdbcTemplate stg, long providerId, String id, Timestamp start, long duration) {
        stg.update("INSERT INTO STG_SCHEDULE (PROVIDER_ID, SCHEDULE_ID, STATION_ID, START_TIME, DURATION) VALUES (?, ?, ?, ?, ?)",
                providerId, id, "S1", start, duration);
    }
}
