/*
 * Stores and queries MSO records of a mediapath distribution site, the search-and-replace
 * overrides that belong to each MSO, and the history of overrides applied to site titles. Every
 * method works through the current Hibernate session from getSession, so within one
 * container-managed transaction of this stateless bean they see each other's pending changes. List
 * screens go through the request/response methods: a protected builder produces native SQL with a
 * windowed total count, the caller binds parameters and paging, and the rows are copied into
 * detached MSOOverride or MSOOverrideHistory objects. History rows are written in bulk over the
 * session's JDBC connection, and deleteMSO refuses to remove an MSO that has any recorded history.
 */
package com.ericsson.cms.sites.core.mediapath;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.mediapath.MSO;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverride;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverrideHistory;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesHistoryResponse;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesRequest;
import com.ericsson.cms.sites.core.entities.mediapath.MSOOverridesResponse;
import com.ericsson.cms.sites.core.entities.mediapath.MediapathDistributionSite;
import com.ericsson.cms.sites.core.entities.mediapath.MsoDeleteException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

/**
 * Default implementation of the <code>IMSOOverridesManager</code> interface.
 * 
 */
@Stateless
@TransactionAttribute
public class MSOOverridesManager implements IMSOOverridesManager {
    
    /**
     * Used for debug tracing of loaded MSOs and history timings, and for a warning before
     * saveMSOOverrides fails.
     */
    private static final Logger logger = Logger.getLogger(MSOOverridesManager.class);
    
    /**
     * Sort names that a request may carry in getSortColumnName; getMSOOverridesQuery maps each one
     * to a fixed SQL column, so the request's own string never enters the SQL.
     */
    private static final String FIELD_XPATH_COLUMN = "fieldXPath";
    private static final String SEARCH_VALUE_COLUMN = "searchValue";
    private static final String REPLACEMENT_VALUE_COLUMN = "replacementValue";
    private static final String FIELD_DISPLAY_NAME_COLUMN = "fieldDisplayName";
    
    /**
     * Container-injected; used to resolve a site id to a Site and a title id to its distribution
     * site.
     */
    @EJB
    private ISiteManager siteManager;
    
    @SuppressWarnings("unchecked")
    public List<MSO> getMSOs(int siteId) {
        // Results are ordered by MSO name, and only MSOs whose mediapath site has the given id are
        // returned.
        String queryStr = "from MSO mso where mso.mediaPathSite.id = :siteId order by mso.msoName asc";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        return query.list();
    }
    
    @SuppressWarnings("unchecked")
    public List<MSO> getMSOsWithOverrides(int siteId) {
        // Calling size() on each MSO's override set makes Hibernate load that set if it is mapped
        // lazily, so callers can read it after the session is gone; the debug lines are what
        // trigger it.
        List<MSO> msos = getMSOs(siteId);
        
        for (MSO mso : msos) {
            logger.debug("Got MSO : " + mso);
            
            Set<MSOOverride> msoOverrides = mso.getMsoOverrides();
            int numMsoOverrides = msoOverrides.size();
            logger.debug("MSO has " + numMsoOverrides + " MSOOverrides...");
        }

        return msos;
    }
    
    @SuppressWarnings("unchecked")
    public List<MSOOverride> getMSOOverrides(int siteId, String msoName) {
        // An MSO is identified here by name plus site, since the same name may appear under
        // different sites.
        String queryStr = "from MSOOverride where mso.msoName = :msoName and mso.mediaPathSite.id = :siteId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("msoName", msoName);
        return query.list();
    }
    
    public MSO getMSO(int msoId) {
        String queryStr = "from MSO where id = :msoId";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);
        // uniqueResult returns null when no MSO has this id, which deleteMSO and saveMSOOverrides
        // both check for.
        return (MSO) query.uniqueResult();
    }
    
    public MSO saveMSO(int siteId, MSO mso) {
        Site site = siteManager.getSite(siteId);
        
        // If the site id resolves to anything other than a MediapathDistributionSite (including
        // null), the MSO is returned unchanged and is not saved.
        if (site instanceof MediapathDistributionSite) {
            MediapathDistributionSite mediaPathSite = (MediapathDistributionSite) site;
            
            mso.setMediaPathSite(mediaPathSite);
            getSession().saveOrUpdate(mso);
        }
            
        return mso;
    }
    
    public boolean isMSONameAlreadyUsed(int siteId, String msoName) {
        boolean isMSONameAlreadyUsed = false;
        // Counts within one site only, so the same name under another site does not count as used.
        String queryStr = "select count(*) from MSO where mediaPathSite.id = :siteId and msoName = :msoName";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("msoName", msoName);
        // HQL count(*) comes back as a Long, hence the cast before narrowing to int.
        int numMSOs = ((Long) query.iterate().next()).intValue();
        if (numMSOs > 0) {
            isMSONameAlreadyUsed = true;
        }
        return isMSONameAlreadyUsed;
    }
    
    public void deleteMSO(int msoId) {
        MSO mso = getMSO(msoId);
        
        // An unknown id is ignored silently rather than treated as an error.
        if (mso == null) {
            return;
        }
        
        // Check whether or not this MSO has Override History, if yes don't delete an throw
        // a MsoDeleteException.
        List<MSOOverrideHistory> msoOverrideHistories = getMSOOverridesHistoryForMSOId(msoId);
        // Any history row pointing at this MSO blocks the delete, so the history stays consistent;
        // the caller receives MsoDeleteException and nothing is removed.
        if (msoOverrideHistories != null && msoOverrideHistories.size() > 0) {
            throw new MsoDeleteException();
        }
        
        getSession().delete(mso);
    }
    
    public List<MSOOverride> getMSOOverrides(int msoId) {
        // Ordering by id gives a stable order for the overrides of one MSO.
        String queryStr = "from MSOOverride msoOverride where msoOverride.mso.id = :msoId order by msoOverride.id asc";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);
        List<MSOOverride> msoOverrideEntities = query.list();
        return msoOverrideEntities;
    }
    
    @SuppressWarnings("unchecked")
    public MSOOverridesResponse getMSOOverrides(MSOOverridesRequest msoOverridesRequest) {
        // A null request yields a null response rather than an empty one.
        MSOOverridesResponse msoOverridesResponse = null;
        if (msoOverridesRequest != null) {
            msoOverridesResponse = new MSOOverridesResponse();
            
            String queryStr = getMSOOverridesQuery(msoOverridesRequest);
            Session session = getSession();
            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            // The scalar types are declared so that each column arrives as the Java type the
            // row-copy loop casts to: Integer for the count, Long for the id, and Strings for the
            // rest.
            sqlQuery.addScalar("cnt", Hibernate.INTEGER)
                    .addScalar("override_id", Hibernate.LONG)
                    .addScalar("field_xpath")
                    .addScalar("search_value")
                    .addScalar("replacement_value");
            sqlQuery.setParameter("msoId", msoOverridesRequest.getMsoId());
            // Paging is applied only when the built SQL has an order by clause; with the field
            // display name sort there is none, and the whole result is returned regardless of
            // start index and page size.
            if (queryStr.contains("order by")) {
                int startIndex = msoOverridesRequest.getStartIndex();
                if (startIndex > 0) {
                    sqlQuery.setFirstResult(startIndex);
                }
                int numRecords = msoOverridesRequest.getNumRecords();
                if (numRecords > 0) {
                    sqlQuery.setMaxResults(numRecords);
                }
            }
            List<Object[]> resultsList = sqlQuery.list();
            List<MSOOverride> msoOverridesList = new ArrayList<MSOOverride>();
            // Every row carries the same windowed total, so the last value read is the full match
            // count before paging. For example, with 25 overrides, startIndex 10 and numRecords
            // 10, rows 11 to 20 come back each holding 25. An empty page leaves the count at 0.
            int count = 0;
            for (Object[] resultRow : resultsList) {
                count = (Integer)resultRow[0];
                
                MSOOverride msoOverride = new MSOOverride();
                msoOverride.setId((Long)resultRow[1]);
                msoOverride.setFieldXPath((String)resultRow[2]);
                msoOverride.setSearchValue((String)resultRow[3]);
                msoOverride.setReplacementValue((String)resultRow[4]);
                msoOverridesList.add(msoOverride);
            }
            
            msoOverridesResponse.setCount(count);
            msoOverridesResponse.setMSOOverrides(msoOverridesList);
        }
        
        return msoOverridesResponse;
    }
    
    public void saveMSOOverrides(int msoId, List<MSOOverride> msoOverrides) {
        MSO mso = getMSO(msoId);
        // An unknown MSO id is logged and then raised as a RuntimeException, which makes the
        // container roll back the transaction.
        if (mso != null) {
            for (MSOOverride msoOverride : msoOverrides) {
                msoOverride.setMso(mso);
                
                // New overrides (null id) are only added to the MSO's override set, while existing
                // ones are written straight through saveOrUpdate; either way the override is first
                // pointed at the loaded MSO.
                if (msoOverride.getId() == null) {
                    mso.getMsoOverrides().add(msoOverride);
                }
                else {
                    getSession().saveOrUpdate(msoOverride);
                }
            }
        }
        else {
            logger.warn("No MSO found for msoId : " + msoId);
            throw new RuntimeException("No MSO found for msoId = " + msoId);
        }
    }

    public void deleteMSOOverrides(Set<Long> overrideIds) {
        // A bulk HQL delete runs directly in the database and does not go through loaded entities,
        // so MSO override sets already held in the session are not updated by it.
        String queryStr = "delete MSOOverride msoOverride where msoOverride.id in (:overrideIds)";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameterList("overrideIds", overrideIds);
        query.executeUpdate();
    }
    
    public void save(List<MSOOverrideHistory> msoOverrideHistories) {
        // The JDBC work object holds the list and runs the inserts inside session.doWork, on the
        // same connection and transaction as the session.
        SaveMSOOverrideHistories saveMSOOverrideHistories = new SaveMSOOverrideHistories(msoOverrideHistories);
        logger.debug("Saving " + msoOverrideHistories.size() + " MSO Override histories...");
        Session session = getSession();
        // Wall-clock time around doWork is logged at debug level to measure the bulk insert.
        long timeSaveHistoryStarted = new Date().getTime();
        session.doWork(saveMSOOverrideHistories);
        long timeSaveHistoryEnded = new Date().getTime();
        logger.debug("Total time taken : " + (timeSaveHistoryEnded - timeSaveHistoryStarted) + 
                        " milliseconds.");
    }
    
    @SuppressWarnings("unchecked")
    public List<MSOOverrideHistory> getMSOOverridesHistory(long distSiteTitleId) {
        // Newest applications come first; the history is matched on site title only, across all
        // MSOs.
        String queryStr = "from MSOOverrideHistory msoOverrideHistory where "
                        + "msoOverrideHistory.siteTitleId = :siteTitleId order by msoOverrideHistory.timeApplied desc";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("siteTitleId", distSiteTitleId);
        
        List<MSOOverrideHistory> msoOverrideHistories = query.list();
        return msoOverrideHistories;
    }
   
    @SuppressWarnings("unchecked")
    public MSOOverridesHistoryResponse getMSOOverridesHistory(MSOOverridesHistoryRequest msoOverridesHistoryRequest) {
        MSOOverridesHistoryResponse msoOverridesHistoryResponse = null;
        // Same pattern as the override listing: null request gives null, and the total count is
        // read from the windowed cnt column of the last row.
        if (msoOverridesHistoryRequest != null) {
            msoOverridesHistoryResponse = new MSOOverridesHistoryResponse();
            
            String queryStr = getMSOOverridesHistoryQuery(msoOverridesHistoryRequest);
            logger.debug("queryStr = " + queryStr);
            Session session = getSession();
            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            sqlQuery.addScalar("cnt", Hibernate.INTEGER)
                    .addScalar("override_history_id", Hibernate.LONG)
                    .addScalar("mso_id", Hibernate.INTEGER)
                    .addScalar("field_xpath")
                    .addScalar("search_value")
                    .addScalar("replacement_value")
                    .addScalar("time_applied", Hibernate.TIMESTAMP)
                    .addScalar("site_title_id", Hibernate.LONG)
                    .addScalar("distributed_version");
            // Both the MSO and the site title must match, so this lists one MSO's history for one
            // title.
            sqlQuery.setParameter("msoId", msoOverridesHistoryRequest.getMsoId());
            sqlQuery.setParameter("siteTitleId", msoOverridesHistoryRequest.getSiteTitleId());
            // Paging is always possible here because the history query always ends with an order
            // by clause.
            int startIndex = msoOverridesHistoryRequest.getStartIndex();
            if (startIndex > 0) {
                sqlQuery.setFirstResult(startIndex);
            }
            int numRecords = msoOverridesHistoryRequest.getNumRecords();
            if (numRecords > 0) {
                sqlQuery.setMaxResults(numRecords);
            }
            List<Object[]> resultsList = sqlQuery.list();
            List<MSOOverrideHistory> msoOverridesHistoryList = new ArrayList<MSOOverrideHistory>();
            int count = 0;
            for (Object[] resultRow : resultsList) {
                count = (Integer)resultRow[0];
                
                MSOOverrideHistory msoOverrideHistory = new MSOOverrideHistory();
                msoOverrideHistory.setId((Long)resultRow[1]);
                msoOverrideHistory.setMsoId((Integer)resultRow[2]);
                msoOverrideHistory.setFieldXPath((String)resultRow[3]);
                msoOverrideHistory.setSearchValue((String)resultRow[4]);
                msoOverrideHistory.setReplacementValue((String)resultRow[5]);
                msoOverrideHistory.setTimeApplied((Date)resultRow[6]);
                msoOverrideHistory.setSiteTitleId((Long)resultRow[7]);
                msoOverrideHistory.setDistributedVersion((String)resultRow[8]);
                msoOverridesHistoryList.add(msoOverrideHistory);
            }
            
            msoOverridesHistoryResponse.setCount(count);
            msoOverridesHistoryResponse.setMsoOverridesHistories(msoOverridesHistoryList);
        }
        
        return msoOverridesHistoryResponse;
    }
    
    public boolean isMediaPathSiteTitle(Long titleId) {
        boolean isMediapathSiteTitle = false;
        // Check for the site first
        DistributionSite distSite = siteManager.getAssociatedDistributionSite(titleId);
        if (distSite != null) {
            if (distSite instanceof MediapathDistributionSite) {
                isMediapathSiteTitle = true;
            }
        }
        return isMediapathSiteTitle;
    }
    
    public Set<String> getMSOOverridableFields() {
        // The set of fields that overrides may target comes from MSOOverridableFieldsReader, a
        // class that is not defined in this code.
        return MSOOverridableFieldsReader.getMSOOverridableFields();
    }
    
    protected String getMSOOverridesQuery(
                        MSOOverridesRequest msoOverridesRequest) {
        String queryStr = null;
        if (msoOverridesRequest != null) {
            // count(*) over () is an analytic count over the full filtered set, computed before
            // the caller's first-result and max-results limits, which is how one query returns
            // both a page and the total.
            queryStr = "select count(*) over () cnt, override_id, field_xpath, search_value, replacement_value from sites_mso_override where mso_id = :msoId ";
            String sortColumnName = msoOverridesRequest.getSortColumnName();
            // Unknown or null sort names fall back to ordering by override id.
            String orderByColumn = "override_id";
            if (FIELD_XPATH_COLUMN.equals(sortColumnName)) {
                orderByColumn = "field_xpath";
            }
            else if (SEARCH_VALUE_COLUMN.equals(sortColumnName)) {
                orderByColumn = "search_value";
            }
            else if (REPLACEMENT_VALUE_COLUMN.equals(sortColumnName)) {
                orderByColumn = "replacement_value";
            }
            else if (FIELD_DISPLAY_NAME_COLUMN.equals(sortColumnName)) {
                // No ordering is applied when sorting by the field display name.
                orderByColumn = null;
            }
            
            if (orderByColumn != null) {
                queryStr += "order by " + orderByColumn + " ";
                // The direction keyword follows the column, with a trailing space kept so more
                // text could be appended safely.
                queryStr += msoOverridesRequest.isAscending() ? "asc " : "desc ";
            }
        }
        
        return queryStr;
    }
    
    protected String getMSOOverridesHistoryQuery(
            MSOOverridesHistoryRequest msoOverridesHistoryRequest) {
        String queryStr = null;
        if (msoOverridesHistoryRequest != null) {
            // Same windowed-count shape as the override query, filtered by both MSO and site
            // title.
            queryStr = "select count(*) over () cnt, smoh.override_history_id, smoh.mso_id, smoh.field_xpath, "
                         + "smoh.search_value, smoh.replacement_value, smoh.time_applied, smoh.site_title_id, "
                         + "smoh.distributed_version from sites_mso_override_history smoh where "
                         + "smoh.mso_id = :msoId and smoh.site_title_id = :siteTitleId ";
            // History is always sorted newest first; the request's sort settings are not
            // consulted.
            String orderByColumn = "smoh.time_applied";
            
            queryStr += "order by " + orderByColumn + " ";
            queryStr += "desc ";
        }
        
        return queryStr;
    }
    
    @SuppressWarnings("unchecked")
    protected List<MSOOverrideHistory> getMSOOverridesHistoryForMSOId(int msoId) {
        String queryStr = "from MSOOverrideHistory msoOverrideHistory where "
                + "msoOverrideHistory.msoId = :msoId ";
        Session session = getSession();
        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);
        
        List<MSOOverrideHistory> msoOverrideHistories = query.list();
        return msoOverrideHistories;
    }
    
    /**
     * Every data method obtains its session here, so a subclass can override it to supply a
     * different session.
     */
    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * JDBC work unit that inserts one history row per list entry through a single prepared
     * statement.
     */
    private static class SaveMSOOverrideHistories implements Work {
        
        private List<MSOOverrideHistory> msoOverrideHistories;
        
        public SaveMSOOverrideHistories(List<MSOOverrideHistory> msoOverrideHistories) {
            this.msoOverrideHistories = msoOverrideHistories;
        }
        
        public void execute(Connection conn) throws SQLException {
            PreparedStatement ps = null;
            
            // The primary key comes from the database sequence, so ids on the passed-in objects
            // are ignored and are not set back on them.
            String insertSQL = "insert into sites_mso_override_history (override_history_id, site_title_id, mso_id, "
                                + "field_xpath, search_value, replacement_value, time_applied, distributed_version) " 
                                + "values (sites_mso_override_history_seq.nextval, ?, ?, ?, ?, ?, ?, ?)";
            try {
                ps = conn.prepareStatement(insertSQL);
                
                for (MSOOverrideHistory msoOverrideHistory :  msoOverrideHistories) {
                    // siteTitleId, msoId and timeApplied must be non-null on each entry, since
                    // they are unboxed or dereferenced below and a null throws
                    // NullPointerException.
                    Long siteTitleId = msoOverrideHistory.getSiteTitleId();
                    Integer msoId = msoOverrideHistory.getMsoId();
                    String fieldXPath = msoOverrideHistory.getFieldXPath();
                    String searchValue = msoOverrideHistory.getSearchValue();
                    String replacementValue = msoOverrideHistory.getReplacementValue();
                    Date timeApplied = msoOverrideHistory.getTimeApplied();
                    String distributedVersion = msoOverrideHistory.getDistributedVersion();
                    
                    ps.setLong(1, siteTitleId);
                    ps.setInt(2, msoId);
                    ps.setString(3, fieldXPath);
                    ps.setString(4, searchValue);
                    ps.setString(5, replacementValue);
                    // The java.util.Date is converted to a java.sql.Timestamp so that time-of-day
                    // is kept in the column.
                    ps.setTimestamp(6, new Timestamp(timeApplied.getTime()));
                    ps.setString(7, distributedVersion);
                    
                    // Each row is executed individually; an SQLException stops the loop partway
                    // and propagates, leaving earlier rows to the enclosing transaction.
                    ps.executeUpdate();
                }
            }
            finally {
                // The statement is closed in finally so it is released even when an insert fails.
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }
    
}
