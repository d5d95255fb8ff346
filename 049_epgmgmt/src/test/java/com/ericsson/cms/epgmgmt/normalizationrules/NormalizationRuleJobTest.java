/*
 * Builds a normalisation setup through the managers and applies it by hand. It creates a provider,
 * a manual provider task and an entity mapping for PROGRAM.TITLE. It then creates an enabled
 * ingest group whose single rule has a clause comparing that mapping to the literal Old and an
 * update predicate writing New. Next it creates the H2 staging tables and inserts one matching and
 * one non-matching programme. It puts the task's Job on a fresh exchange and calls the
 * providerNormalizationProcessor bean directly, without the rest of the ingest route, before
 * reading both titles back.
 */
package com.ericsson.cms.epgmgmt.normalizationrules;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.Clause;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationGroup;
import com.ericsson.cms.epgmgmt.entity.rule.NormalizationRule;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.UpdatePredicate;
import com.ericsson.cms.epgmgmt.job.Job;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IEntityMappingManager;
import com.ericsson.cms.epgmgmt.service.INormalizationGroupManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskManager;

import java.util.Collections;

import javax.sql.DataSource;

import org.apache.camel.CamelContext;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.impl.DefaultExchange;
import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * Normalisation: a rule group global for providers, stored through its manager, whose rule sets the title of the
 * staged programmes titled "Old" to "New", is applied by the ingest's normalisation step to the memory staging tables
 * of a provider task; the other programmes keep their titles.
 */
public class NormalizationRuleJobTest {

    @Test
    public void stagedProgrammesAreChangedByTheGroupsRule() throws Exception {
        ApplicationContext ctx = EpgTestContext.get();
        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider provider = new Provider();
        provider.setName("normalised-provider-" + System.nanoTime());
        // The nanoTime suffix keeps provider names, and the names derived from its id below,
        // distinct across runs.
        long id = partners.create(provider);
        Task task = new ProviderTask();
        task.setName("normalised " + id);
        task.setPartner(partners.getPartner(id));
        task.setFormatName("XMLTV");
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        ctx.getBean(ITaskManager.class).createTask(task);
        EntityMapping title = new EntityMapping();
        title.setName("Programme title " + id);
        title.setTableName("PROGRAM");
        title.setColumnName("TITLE");
        title.setDataType(EntityMappingDataTypeEnum.String);
        title.setMaxLength(2000);
        title.setPartnerId(id);
        IEntityMappingManager mappings = ctx.getBean(IEntityMappingManager.class);
        // The mapping is saved, then read back by partner id and name, so the clause and predicate
        // below refer to the stored mapping, not the unsaved object.
        mappings.update(Collections.singletonList(title));
        title = mappings.getEntityMappingByName(id, title.getName());

        NormalizationRule rule = new NormalizationRule();
        rule.setName("Renamed " + id);
        Clause clause = new Clause();
        clause.setEntityMapping(title);
        clause.setCompareOperator(RuleCompareOperatorEnum.Equals);
        clause.setJoinPrefix(RuleClauseJoinPrefixEnum.And);
        clause.setConditionValueType(ConditionValueTypeEnum.value);
        // Equals against the literal Old: P1's title Old matches, P2's title Other does not.
        clause.setCompareToLiteralValue("Old");
        rule.getClauses().add(clause);
        UpdatePredicate set = new UpdatePredicate();
        set.setEntityMapping(title);
        // The predicate targets the same TITLE mapping and writes the literal New into it.
        set.setMappedValue(title);
        set.setLiteralValue("New");
        rule.addPredicate(set);
        NormalizationGroup group = new NormalizationGroup();
        group.setName("Titles " + id);
        group.setEnabled(true);
        group.setForIngest(true);
        // Enabled, marked for ingest and global for providers, the group is created without being
        // tied to this provider or task.
        group.setGlobalForProviders(true);
        group.setGeneralRules(Collections.singletonList(rule));
        ctx.getBean(INormalizationGroupManager.class).create(group);

        DataSource h2 = ctx.getBean("h2DataSource", DataSource.class);
        // The staging tables are created in the H2 memory database first, since the processor runs
        // here without the route's earlier steps.
        ScriptUtils.executeSqlScript(h2.getConnection(), new ClassPathResource("sqlscripts/h2/createH2StagingTables.sql"));
        JdbcTemplate stg = new JdbcTemplate(h2);
        // Both rows belong to the test's provider: P1 titled Old, which the rule should change,
        // and P2 titled Other, which should stay.
        stg.update("INSERT INTO STG_PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'P1', 'Old'), (?, 'P2', 'Other')", id, id);
        // the ingest route's normalisation step, on the exchange of the task's job
        Exchange exchange = new DefaultExchange(ctx.getBean(CamelContext.class));
        // The job is passed under the exchange property EXCHANGE_JOB_PROPERTY, wrapping the task
        // as re-read by id from the task manager.
        exchange.setProperty("EXCHANGE_JOB_PROPERTY", new Job(ctx.getBean(ITaskManager.class).getTask(task.getId())));
        // The processor is looked up by bean name and runs synchronously on this exchange, so the
        // checks below can follow at once.
        ctx.getBean("providerNormalizationProcessor", Processor.class).process(exchange);

        assertEquals("New", stg.queryForObject("SELECT TITLE FROM STG_PROGRAM WHERE PROGRAM_ID = 'P1'", String.class));
        assertEquals("Other", stg.queryForObject("SELECT TITLE FROM STG_PROGRAM WHERE PROGRAM_ID = 'P2'", String.class));
    }
}
