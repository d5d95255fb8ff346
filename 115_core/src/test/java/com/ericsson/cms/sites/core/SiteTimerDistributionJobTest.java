/*
 * Drives SiteTimerSchedulerCallback directly, with a mocked site manager bound in naming and an
 * in-memory recovery store that records every list it is given. The first test reaches the
 * callback the way the scheduler would, through the job's callback class. It checks that a title
 * whose distribution fails does not stop the others. The second test stops a run with an Error
 * partway through a site, reruns it with the same recovery store, and checks which titles are
 * distributed again.
 */
package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.ericsson.cms.scheduler.IRecoveryService;
import com.ericsson.cms.scheduler.ISchedulerCallback;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.scheduling.SiteTimerSchedulerCallback;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;

import stubs.jboss.HostNaming;
import stubs.jboss.HostTransactionManager;

/**
 * Timed distribution: the site manager gives a TIMED head-end's timer job the
 * SiteTimerSchedulerCallback; when the job fires the scheduler (QuartzCallback) makes that class and
 * calls it for entity type "sitetimer". Every READY_FOR_DISTRIBUTION title of the site is
 * distributed at once, each in its own transaction; the recovery list keeps the one that failed
 * until the run is marked done.
 */
public class SiteTimerDistributionJobTest {

    @Test
    public void theTimerDistributesTheReadyTitlesOfTheSite() throws Exception {
        HostNaming.install();
        // Each test binds its own transaction manager where the host one is looked up.
        HostNaming.bind("java:/TransactionManager", new HostTransactionManager());
        DistributionSite headend = new DistributionSite();
        headend.setId(61);
        headend.setName("Timed Headend");
        headend.setActive(true);
        ISiteManager siteManager = mock(ISiteManager.class);
        when(siteManager.getSite(61)).thenReturn(headend);
        when(siteManager.getDistributionSiteTitlesBySiteAndStatus(61, DistributionStatus.READY_FOR_DISTRIBUTION))
                .thenReturn(Arrays.asList(ready(7001L), ready(7002L), ready(7003L)));
        // Only the second title fails; the run must still reach the third.
        doThrow(new SiteManagementException("head-end refused")).when(siteManager).distributeImmediately(7002L);
        HostNaming.bind("cms/SiteManager/local", siteManager);
        // the title search bean (TitleSearchServiceProxy) the callback takes on construction; the ready branch does not search
        HostNaming.bind("cms/TitleSearchServiceProxy/local", mock(ITitleSearchService.class));

        // the job as the site manager schedules it: its callback class, made by the scheduler
        Job timerJob = new Job();
        timerJob.setCallbackClass(SiteTimerSchedulerCallback.class);
        // newInstance needs the callback's public no-argument constructor, which is how the
        // scheduler makes it.
        ISchedulerCallback callback = timerJob.getCallbackClass().newInstance();
        RecordingRecovery rs = new RecordingRecovery();
        // Site 61 is the only entity; rs collects each list the run saves.
        callback.performAction(81L, "sitetimer", Collections.singleton(61L), null, null, new Date(), rs);

        verify(siteManager).distributeImmediately(7001L);
        verify(siteManager).distributeImmediately(7002L);
        verify(siteManager).distributeImmediately(7003L);
        // Trace: the full list is saved first; 7001 succeeds, leaving 7002 and 7003; 7002 fails
        // and stays; 7003 succeeds, leaving only 7002.
        assertEquals(Arrays.asList(Arrays.asList(7001L, 7002L, 7003L), Arrays.asList(7002L, 7003L),
                Collections.singletonList(7002L)), rs.saved);
        // The run is marked done and its key removed, so the store ends empty.
        assertEquals(true, rs.done);
        assertEquals(0, rs.values.size());
    }

    @Test
    public void aRerunResumesTheInterruptedSiteAndSearchesTheOthersAfresh() throws Exception {
        HostNaming.install();
        HostTransactionManager tm = new HostTransactionManager();
        HostNaming.bind("java:/TransactionManager", tm);
        ISiteManager siteManager = mock(ISiteManager.class);
        for (int siteId = 61; siteId <= 62; siteId++) {
            DistributionSite headend = new DistributionSite();
            headend.setId(siteId);
            headend.setActive(true);
            when(siteManager.getSite(siteId)).thenReturn(headend);
        }
        when(siteManager.getDistributionSiteTitlesBySiteAndStatus(61, DistributionStatus.READY_FOR_DISTRIBUTION))
                .thenReturn(Arrays.asList(ready(7001L)), Arrays.asList(ready(7004L)));
        when(siteManager.getDistributionSiteTitlesBySiteAndStatus(62, DistributionStatus.READY_FOR_DISTRIBUTION))
                .thenReturn(Arrays.asList(ready(7101L), ready(7102L)));
        // the server stops while the second site's last title is distributed
        Error stop = new Error("server stopped");
        // Unlike the exception in the first test, this Error must leave the run, as the try below
        // expects; the next call succeeds.
        doThrow(stop).doNothing().when(siteManager).distributeImmediately(7102L);
        HostNaming.bind("cms/SiteManager/local", siteManager);
        HostNaming.bind("cms/TitleSearchServiceProxy/local", mock(ITitleSearchService.class));
        // LinkedHashSet keeps 61 before 62, so the stop falls in the second site after the first
        // is finished.
        Set<Long> sites = new LinkedHashSet<Long>(Arrays.asList(61L, 62L));
        RecordingRecovery rs = new RecordingRecovery();
        try {
            new SiteTimerSchedulerCallback().performAction(81L, "sitetimer", sites, null, null, new Date(), rs);
            fail();
        } catch (Error stopped) {
            assertEquals(stop, stopped);
            // Rolls back on tm so the rerun does not start inside the stopped run's transaction.
            tm.rollback();
        }
        // Read now, because the rerun sets done on the same rs.
        boolean doneWhenStopped = rs.done;

        // Same rs, so the rerun can read what the stopped run saved.
        new SiteTimerSchedulerCallback().performAction(81L, "sitetimer", sites, null, null, new Date(), rs);

        verify(siteManager).distributeImmediately(7004L);
        // 7101 is distributed once over both runs, so the rerun resumes site 62 at 7102 without
        // searching it again; 7102 is tried twice, failing and then succeeding.
        verify(siteManager).distributeImmediately(7101L);
        verify(siteManager, times(2)).distributeImmediately(7102L);
        assertEquals(false, doneWhenStopped);
        assertEquals(true, rs.done);
    }

    /**
     * Only the title id and the status are set; no site or master id.
     */
    private static DistributionSiteTitle ready(long titleId) {
        Title title = new Title();
        title.setId(titleId);
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(title);
        dst.setStatus(DistributionStatus.READY_FOR_DISTRIBUTION);
        return dst;
    }

    /** The scheduler's recovery store of one execution, kept in memory. */
    private static final class RecordingRecovery implements IRecoveryService {
        /**
         * The live store, read back through get.
         */
        final Map<String, Serializable> values = new HashMap<String, Serializable>();
        /**
         * A copy of each saved list in order, so later changes to the caller's list leave it
         * intact; data that is not a List throws ClassCastException.
         */
        final List<Object> saved = new ArrayList<Object>();
        boolean done;

        public boolean isRecovering() {
            // Never reports recovery, even on the rerun.
            return false;
        }

        public Serializable get(String key) {
            return values.get(key);
        }

        public void save(String key, Serializable data) {
            values.put(key, data);
            saved.add(new ArrayList<Object>((List<?>) data));
        }

        public void delete(String key) {
            values.remove(key);
        }

        public void deleteAll() {
            values.clear();
        }

        public void markDone() {
            done = true;
        }
    }
}
