package com.ericsson.cms.search.cmd;

import org.elasticsearch.common.xcontent.XContentBuilder;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.ElasticSearchTitleBuilder;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;

/** The index document of a title, as its index type wants it. */
final class SaveTitleUtils {

    private SaveTitleUtils() {
    }

    /**
     * A site title's document carries its site statuses (read in the current session); any other
     * title's document its metadata, without the missing-content list.
     */
    static XContentBuilder computeTitleSource(Title title, ElasticSearchIndexType titleType,
        boolean cacheAssetsRequiringFiles) throws Exception {
        if (titleType == ElasticSearchIndexType.SITE) {
            GetSiteTitleStatusesWork work = new GetSiteTitleStatusesWork(title.getId());
            HibernateContext.getContext().getCurrentSession().doWork(work);
            SiteStatusCollection statuses = work.getStatuses();
            return new ElasticSearchSiteTitleBuilder().createTitle(title, statuses);
        }
        return new ElasticSearchTitleBuilder().createTitle(titleType, title, null);
    }
}
