/*
 * Runs asset list searches as HQL built by QueryBuilder from a SearchCriteria against the current
 * Hibernate session. count uses the builder's count query and returns one number. search uses the
 * full query and applies paging from the criteria's starting record and record count. start and
 * stop have nothing to manage.
 */
package com.sysavio.watchpoint.pmm.assetlist;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.IAssetList;
import com.ericsson.cms.epgmgmt.rule.search.QueryBuilder;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.util.Collection;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Handles search capabilities of asset list service.
 */
public class AssetListSearchService<L extends IAssetList> implements IAssetListSearchService<L> {

    private Logger logger = Logger.getLogger(this.getClass());
    private String serviceName;

    public AssetListSearchService(String serviceName) {
        this.serviceName = serviceName;
    }

    @Transactional
    public int count(SearchCriteria criteria) {
        // Count query text comes from buildCountQuery, not from getQuery.
        String s = QueryBuilder.newInstance().buildCountQuery(criteria);
        logger.debug("Executing query :" + System.getProperty("line.separator") + s);

        Session session = getSession();
        Query query = session.createQuery(s);

        // The count query returns a single Long, which is narrowed to int for the caller.
        long count = (Long) query.uniqueResult();
        return (int) count;
    }

    @Transactional
    public Collection<L> search(SearchCriteria criteria) {
        String s = getQuery(criteria);
        logger.debug("Executing query :" + System.getProperty("line.separator") + s);

        Session session = getSession();

        Query query = session.createQuery(s);
        // Hibernate's first result is zero-based, so a starting record number of 20 skips 20 rows.
        query.setFirstResult(criteria.getStartingRecordNumber());
        // A records count of 0 means no limit
        query.setMaxResults((criteria.getRecordsCount() == 0) ? Integer.MAX_VALUE : criteria.getRecordsCount());

        // The raw list is returned as Collection<L> without a type check.
        return query.list();
    }

    /**
     * Builds only the HQL text used by search; it does not run it.
     */
    public String getQuery(SearchCriteria criteria) {
        return QueryBuilder.newInstance().buildQuery(criteria);
    }

    @Override
    public String getServiceName() {
        return serviceName;
    }

    @Override
    public void start() {
        // Do nothing, no resources to initialize.
    }

    @Override
    public void stop() {
        // Do nothing, no resources to free.
    }

    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }
}
