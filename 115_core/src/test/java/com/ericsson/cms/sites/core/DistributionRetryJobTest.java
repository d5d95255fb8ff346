package com.ericsson.cms.sites.core;

import static org.junit.Assert.assertEquals;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.isNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.cms.sites.core.entities.ActionOnFailureOption;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.DistributionStatusDetail;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Test;

import stubs.jboss.HostNaming;

/**
 * The action on a distribution failure (DistributionRetry on the machine's cluster,
 * embedded Hazelcast from product/conf/neptune/cluster.properties; the site manager it updates is
 * the one bound at cms/SiteManager/local). A head-end set to RETRY once puts the failed title back
 * IN_PROGRESS and retries the work order after the back-off (the workflow REST call fails here, the
 * attempt still counts); the next failure sets FAILED and clears the count. A head-end without RETRY
 * sets FAILED with the workflow's reason; a title already failed by a time-out is left alone.
 */
public class DistributionRetryJobTest {

    @Test
    public void aFailureIsRetriedUpToTheSiteLimitThenFailed() throws Exception {
        System.setProperty("com.sysavio.cms.product.dir", new File("product").getAbsolutePath());
        HostNaming.install();
        ISiteManager siteManager = mock(ISiteManager.class);
        HostNaming.bind("cms/SiteManager/local", siteManager);
        DistributionRetry retry = DistributionRetry.getInstance();

        DistributionSiteTitle retried = siteTitle(9401L, ActionOnFailureOption.RETRY);
        retry.executeActionOnFailure(retried, 501L, "disk full");
        verify(siteManager).updateDistributionStatus(retried, DistributionStatus.IN_PROGRESS);
        long until = System.currentTimeMillis() + 20000;
        while (retry.getSiteTitleAttempts(9401L) == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(200);
        }
        assertEquals(1, retry.getSiteTitleAttempts(9401L));
        retry.executeActionOnFailure(retried, 501L, "disk full");
        verify(siteManager).updateDistributionStatus(9401L, DistributionStatus.FAILED);
        assertEquals(0, retry.getSiteTitleAttempts(9401L));

        retry.executeActionOnFailure(siteTitle(9402L, null), 502L, "no space on head-end");
        verify(siteManager).updateDistributionStatusFailed(eq(9402L), any(DistributionFailureInfo.class),
                (ITitleActionSource) isNull());

        DistributionSiteTitle timedOut = siteTitle(9403L, null);
        timedOut.setStatusDetail(DistributionStatusDetail.DISTRIBUTION_TIMEOUT.ordinal());
        retry.executeActionOnFailure(timedOut, 503L, "late");
        verifyNoMoreInteractions(siteManager);
    }

    @AfterClass
    public static void tearDown() {
        Cluster.shutdown();
    }

    private static DistributionSiteTitle siteTitle(long titleId, ActionOnFailureOption onFailure) {
        DistributionSite headend = new DistributionSite();
        headend.setId((int) titleId);
        headend.setName("Retry Headend " + titleId);
        headend.setActionOnFailure(onFailure);
        headend.setRetryAttempt(1);
        headend.setRetryWaitTime(0);
        Title title = new Title();
        title.setId(titleId);
        DistributionSiteTitle dst = new DistributionSiteTitle();
        dst.setTitle(title);
        dst.setDistributionSite(headend);
        dst.setStatus(DistributionStatus.IN_PROGRESS);
        return dst;
    }
}
