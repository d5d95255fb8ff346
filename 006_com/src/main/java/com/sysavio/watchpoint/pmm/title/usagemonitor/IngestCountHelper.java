/*
 * Counts the distinct titles that have a received-status progress item timestamped in a period, in
 * one read-only query; getInstance hands out the single shared instance.
 */
package com.sysavio.watchpoint.pmm.title.usagemonitor;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;

import java.util.Date;

/**
 * Counts the titles ingested in a period: titles with an asset-received progress item (the item
 * title ingest records) timestamped in it.
 */
public final class IngestCountHelper {

    private static final IngestCountHelper INSTANCE = new IngestCountHelper();

    private IngestCountHelper() {
    }

    public static IngestCountHelper getInstance() {
        return INSTANCE;
    }

    @Transactional(readOnly = true)
    public long getTotalIngestCount(Date from, Date to) {
        // between includes both bounds, and distinct makes a title with several such items count
        // once; the like pattern is % followed by the trimmed status name built for an empty
        // argument, so names ending in that text match.
        Long count = HibernateContext.getContext().getCurrentSession()
                .createQuery("select count(distinct p.titleId) from ProgressItem p where p.name like :received"
                        + " and p.timestamp between :from and :to", Long.class)
                .setParameter("received", "%" + ProgressStatusHelper.getAssetReceivedStatusName("").trim())
                .setParameter("from", from).setParameter("to", to).uniqueResult();
        return count == null ? 0L : count;
    }
}
