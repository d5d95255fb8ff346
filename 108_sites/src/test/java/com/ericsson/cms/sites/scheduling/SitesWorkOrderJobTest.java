/*
 * Binds a mocked site manager and title search into the stub JNDI naming, then gets the Sites
 * client by name from the work-order scheduler. It asks the client for the execution context of
 * site 9 on one day. An ArgumentCaptor catches the search condition the client builds, and the
 * test checks both the context and that captured condition.
 */
package com.ericsson.cms.sites.scheduling;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.scheduler.ActionContext;
import com.ericsson.cms.scheduler.ExecutionContext;
import com.ericsson.cms.scheduler.IWOSchedulerClient;
import com.ericsson.cms.scheduler.WOScheduler;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.SiteType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

import stubs.jboss.HostNaming;

/**
 * Work-order schedules of a site: the work-order scheduler finds the Sites client (META-INF/services); when a
 * schedule of a distribution site runs for a day, the client answers the site's id and name as the work order's common
 * parameters and one action per site title whose title metadata field (the schedule's filter) holds that day.
 */
public class SitesWorkOrderJobTest {

    @Test
    public void aSiteScheduleRunsForTheSiteTitlesOfTheDay() throws Exception {
        // The stub naming has to be installed before any bind call.
        HostNaming.install();
        DistributionSite site = new DistributionSite();
        site.setId(9);
        site.setName("Headend 9");
        ISiteManager sites = mock(ISiteManager.class);
        when(sites.getSite(9)).thenReturn(site);
        HostNaming.bind("cms/SiteManager/local", sites);
        ITitleSearchService search = mock(ITitleSearchService.class);
        // The captor records the condition passed to the search, while the stub still answers
        // titles 41 and 42.
        ArgumentCaptor<ExpNode> condition = ArgumentCaptor.forClass(ExpNode.class);
        when(search.getSiteTitleIds(condition.capture(), eq(Arrays.asList(9)), eq(SiteType.DISTRIBUTION_SITE)))
                .thenReturn(Arrays.asList(41L, 42L));
        HostNaming.bind("cms/TitleSearchServiceProxy/local", search);

        IWOSchedulerClient client = new WOScheduler().getClientByName("Sites");
        // The filter text splits into the field Licensing_Window_Start and the section
        // PACKAGE.TITLE, which the predicate reports as PACKAGE/TITLE.
        ExecutionContext context = client.getExecutionContext(9L, "$Title Metadata.PACKAGE.TITLE.Licensing_Window_Start",
                new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-17"));
        // Common parameters are strings, so the site id arrives as "9".
        assertEquals("9", context.getCommonWOParams().get("Site.Id"));
        assertEquals("Headend 9", context.getCommonWOParams().get("Site.Name"));
        List<Long> titles = new ArrayList<Long>();
        // Title ids are collected in action order, so the assertion also checks that the search's
        // ordering is kept.
        for (ActionContext action : context.getActionContexts()) {
            titles.add(action.getTitleId());
        }
        assertEquals(Arrays.asList(41L, 42L), titles);
        // The captured condition is expected to be an ExpValue whose predicate is a
        // PredicateRightValue; any other shape fails the cast.
        PredicateRightValue day = (PredicateRightValue) ((ExpValue) condition.getValue()).getPredicate();
        assertEquals("Licensing_Window_Start", day.getFieldLeft());
        assertEquals("PACKAGE/TITLE", day.getFieldLeftSectionType());
        // The day is compared as yyyy-MM-dd text, the same format the date was parsed from.
        assertEquals(Arrays.asList("2026-12-17"), day.getValue());
    }
}
