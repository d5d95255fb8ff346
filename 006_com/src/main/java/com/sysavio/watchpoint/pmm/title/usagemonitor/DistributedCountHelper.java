package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Counts the master titles distributed in a period, from their distribution dates (PMM_TITLE).
 */
public final class DistributedCountHelper {

    private static final Logger logger = Logger.getLogger(DistributedCountHelper.class);

    private static final DistributedCountHelper INSTANCE = new DistributedCountHelper();

    private DistributedCountHelper() {
    }

    public static DistributedCountHelper getInstance() {
        return INSTANCE;
    }

    /** Titles last distributed at or after the date. */
    @Transactional(readOnly = true)
    public long getTotalDistributedCount(Date from) {
        Long count = HibernateContext.getContext().getCurrentSession()
                .createQuery("select count(t) from Title t where t.distributionDate >= :from", Long.class)
                .setParameter("from", from).uniqueResult();
        return count == null ? 0L : count;
    }

    /**
     * The usage before the date no longer counts. The count is read from the titles' distribution
     * dates, so no separate usage data is kept that would have to be dropped.
     */
    public void cleanup(Date before) {
        logger.debug("Distributed title usage counted from " + before);
    }
}
