/*
 * Runs two enhancement jobs through the helper enhance. Each job has a fresh provider whose master
 * PROGRAM table holds PR1 plus one other programme, and the tests check the file written to the
 * task's folder and the ME_CONFLICT rows. GuideEnhancer returns two different descriptions for
 * PR1, so each run expects one conflict and no PR1 in the output. The second programme gets a
 * single usable description and is expected in the file. The task's settings name the enhancer's
 * format, look up by TITLE and enhance DESCRIPTION1. enhance waits until the job has an end date,
 * then the tests judge its status, output and conflict count.
 */
package com.ericsson.cms.epgmgmt.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.JobEntity;
import com.ericsson.cms.epgmgmt.entity.Provider;
import com.ericsson.cms.epgmgmt.entity.ProviderTask;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.TaskSetting;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointSchemaEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.JobStatusEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTriggerTypeEnum;
import com.ericsson.cms.epgmgmt.license.EpgTestContext;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.service.IJobManager;
import com.ericsson.cms.epgmgmt.service.IPartnerManager;
import com.ericsson.cms.epgmgmt.service.ITaskJobExecutor;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.epgmgr.plugin.IEPGManagerEnhancer;
import com.ericsson.epgmgr.plugin.IEPGManagerProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Metadata enhancement ingest: the job executor runs an enhancer task's enhancement route:
 * the programmes its conditions select from the master tables go to the activated enhancer
 * plug-in (installed from its jar), a programme with one enhancement is written to the task's
 * enhanced ETV file, a programme with two is recorded as a conflict and the job ends conflicted.
 */
public class MetadataEnhancementJobTest {

    /**
     * A fresh folder per test, so each job's me.xml is read without leftovers.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void enhancementsAreWrittenAndConflictsRecorded() throws Exception {
        File out = tmp.newFolder("enhanced");
        // PR2 gets one description, "Late Movie tonight", so it is written. PR1 gets two that
        // differ ("Evening News tonight" and "Evening News at six"), so it is left out and counted
        // as the one conflict, and the job ends CONFLICTED.
        JobEntity entity = enhance(out, "PR2", "Late Movie");
        assertEquals(entity.getErrorMessage(), JobStatusEnum.CONFLICTED, entity.getStatus());
        String enhanced = FileUtils.readFileToString(new File(out, "me.xml"), StandardCharsets.UTF_8);
        assertTrue(enhanced, enhanced.contains("PR2") && enhanced.contains("Late Movie tonight") && !enhanced.contains("PR1"));
        // Counts rows for this task only; each run creates a new task, so earlier runs add
        // nothing.
        assertEquals(Integer.valueOf(1), conflicts(entity));
    }

    @Test
    public void candidatesDifferingOnlyInFieldsNotEnhancedAreNoConflict() throws Exception {
        File out = tmp.newFolder("enhanced-pr3");
        // PR3 gets two candidates with the same DESC1 and different DESC2. Since only DESCRIPTION1
        // is enhanced they count as one, and neither DESC2 value appears, which the check for
        // "source" confirms.
        JobEntity entity = enhance(out, "PR3", "Morning Show");
        // PR1's two descriptions conflict; PR3's candidates are one once DESC2 is left out
        assertEquals(entity.getErrorMessage(), JobStatusEnum.CONFLICTED, entity.getStatus());
        String enhanced = FileUtils.readFileToString(new File(out, "me.xml"), StandardCharsets.UTF_8);
        assertTrue(enhanced, enhanced.contains("PR3") && enhanced.contains("Morning Show tonight") && !enhanced.contains("source"));
        assertEquals(Integer.valueOf(1), conflicts(entity));
    }

    /**
     * Runs an enhancer task of a new provider whose master tables hold PR1 and the given programme,
     * writing to out/me.xml, and returns the ended job.
     */
    private static JobEntity enhance(File out, String programId, String title) throws Exception {
        // Both plug-ins are installed on every call, so each test sets up the same state whatever
        // ran before.
        ApplicationContext ctx = EpgTestContext.get();
        // the provider plug-in of the task's ingest, and the enhancer
        EpgFormat provider = EpgTestContext.installActivePlugin(ctx, "provider/guide-file-provider.jar",
                IEPGManagerProvider.class, GuideFileProvider.class);
        // The enhancer is installed under both the provider and enhancer interfaces; its format
        // name goes into the MEPluginName setting below.
        EpgFormat format = EpgTestContext.installActivePlugin(ctx, "enhancer/guide-enhancer.jar",
                new Class<?>[] { IEPGManagerProvider.class, IEPGManagerEnhancer.class }, GuideEnhancer.class);
        assertNotNull(format);

        IPartnerManager partners = ctx.getBean(IPartnerManager.class);
        Provider partner = new Provider();
        partner.setName("me-provider-" + System.nanoTime());
        long providerId = partners.create(partner);
        // Rows are written straight into the master data source, so the enhancer is given exactly
        // these two programmes of the new provider.
        JdbcTemplate master = new JdbcTemplate(ctx.getBean("dataSource", DataSource.class));
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, 'PR1', 'Evening News')", providerId);
        // PR1 always comes first, so every run has the same conflicting programme.
        master.update("INSERT INTO PROGRAM (PROVIDER_ID, PROGRAM_ID, TITLE) VALUES (?, ?, ?)", providerId, programId, title);

        Endpoint endpoint = new Endpoint();
        // A file endpoint: the enhanced ETV goes to out/me.xml, the file the tests read.
        endpoint.setEndpointType(EndpointSchemaEnum.file);
        endpoint.setFolder(out.getPath());
        endpoint.setFileName("me.xml");
        Task task = new ProviderTask();
        task.setName("enhance " + providerId);
        task.setPartner(partners.getPartner(providerId));
        // The task's format is the provider plug-in's; the enhancer is chosen by the MEPluginName
        // setting instead.
        task.setFormatName(provider.getFormatName());
        task.setEnabled(true);
        task.setTriggerType(TaskTriggerTypeEnum.MANUAL);
        task.setEndpoint(endpoint);
        Set<TaskSetting> settings = new HashSet<>();
        settings.add(setting(task, "MEPluginName", "{\"MEPluginName\":\"" + format.getFormatName() + "\"}"));
        // Programmes are looked up by TITLE and only DESCRIPTION1 is enhanced, which is why
        // candidates differing only in DESC2 are not a conflict.
        settings.add(setting(task, "MEFieldsConfig", "{\"QueryByFields\":{\"PROGRAM\":[\"TITLE\"]},\"EnhancingFields\":{\"PROGRAM\":[\"DESCRIPTION1\"]}}"));
        settings.add(setting(task, "MEDataFilterConfig", "{\"SinceLastME\":false}"));
        task.setTaskSettings(settings);
        ITaskManager tasks = ctx.getBean(ITaskManager.class);
        tasks.createTask(task);

        // startTask returns without waiting for the job; the loop below polls for the end.
        IJob job = ctx.getBean(ITaskJobExecutor.class).startTask(tasks.getTask(task.getId()));
        assertNotNull(job);
        IJobManager jobs = ctx.getBean(IJobManager.class);
        JobEntity entity = jobs.getJob(job.getId());
        // Up to 120 polls at 250 ms, about 30 seconds; the assertNotNull after it fails a job that
        // has not ended by then.
        for (int i = 0; i < 120 && entity.getEndDate() == null; i++) {
            Thread.sleep(250);
            entity = jobs.getJob(job.getId());
        }
        assertNotNull(entity.getEndDate());
        return entity;
    }

    private static Integer conflicts(JobEntity entity) throws Exception {
        // Conflicts are read from the master data source and filtered by the job's task id.
        return new JdbcTemplate(EpgTestContext.get().getBean("dataSource", DataSource.class))
                .queryForObject("SELECT COUNT(*) FROM ME_CONFLICT WHERE TASK_ID = ?", Integer.class, entity.getTaskId());
    }

    /**
     * Builds a setting tied to the task. Each key here also appears inside its own JSON value,
     * except MEFieldsConfig and MEDataFilterConfig, whose values hold their fields directly.
     */
    private static TaskSetting setting(Task task, String key, String value) {
        TaskSetting setting = new TaskSetting();
        setting.setTask(task);
        setting.setKey(key);
        setting.setSetting(value);
        return setting;
    }
}
