/*
 * Reads and maintains MSO records for a mediapath site, the field overrides attached to each MSO,
 * and a per-title history of applied overrides. Simple lookups use HQL against mapped entities.
 * Paged lookups build native SQL with a window count so one query returns both a page and the
 * total. History rows are inserted and renamed through JDBC Work objects run on the session's
 * connection. Every query goes through getSession, and deleteMSO depends on history rows being
 * renamed in the same flow as the MSO delete, so history keeps a name once the MSO row is gone.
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
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;
import org.hibernate.type.StandardBasicTypes;

/**
 * Default implementation of the IMSOOverridesManager interface.
 */
@Stateless
@TransactionAttribute
public class MSOOverridesManager implements IMSOOverridesManager {

    private static final Logger logger = Logger.getLogger(MSOOverridesManager.class);

    /**
     * Accepted values of a request's sort column name; getMSOOverridesQuery maps each to a fixed
     * table column, so only these literal column names are ever appended to the SQL text.
     */
    private static final String FIELD_XPATH_COLUMN = "fieldXPath";
    private static final String SEARCH_VALUE_COLUMN = "searchValue";
    private static final String REPLACEMENT_VALUE_COLUMN = "replacementValue";
    private static final String FIELD_DISPLAY_NAME_COLUMN = "fieldDisplayName";

    /**
     * Container-injected site lookup, used to fetch sites and the distribution site that owns a
     * title.
     */
    @EJB
    private ISiteManager siteManager;

    /**
     * Returns the MSOs of one mediapath site ordered by name; an unknown site id gives an empty
     * list.
     */
    public List<MSO> getMSOs(int siteId) {
        String queryStr = "from MSO mso where mso.mediaPathSite.id = :siteId order by mso.msoName asc";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);

        @SuppressWarnings("unchecked")
        List<MSO> msos = query.list();

        return msos;
    }

    /**
     * Gets a list of MSOs that have overrides already applied for them (though they may now have no MSO overrides associated with them in the sites_mso_override table)
     */
    public List<MSO> getMSOsFromOverridesHistory(long siteTitleId) {
        // The recorded history name wins, and the current sites_mso name is the fallback when the
        // history row has none. Distinct applies to the (id, resolved name) pair, so one MSO id
        // appears twice if its rows resolve to different names.
        String queryStr = "select distinct smoh.mso_id, " +
                "COALESCE(smoh.mso_name, (select mso_name from sites_mso where mso_id = smoh.mso_id)) as msoName " +
                "from sites_mso_override_history smoh " +
                "where smoh.site_title_id = :siteTitleId order by msoName asc";

        Session session = getSession();

        SQLQuery sqlQuery = session.createSQLQuery(queryStr);
        // The id is typed as INTEGER so the cast to Integer below holds; the name is left to the
        // driver's default mapping.
        sqlQuery.addScalar("mso_id", StandardBasicTypes.INTEGER).addScalar("msoName");

        sqlQuery.setParameter("siteTitleId", siteTitleId);

        @SuppressWarnings("unchecked")
        List<Object[]> resultsList = sqlQuery.list();

        List<MSO> msos = new ArrayList<MSO>();

        // Builds detached MSO objects holding only an id and a name, since the MSO may no longer
        // exist in sites_mso.
        for (Object[] resultRow : resultsList) {
            MSO mso = new MSO();

            Integer id = (Integer) resultRow[0];

            mso.setId(id);
            mso.setMsoName((String)resultRow[1]);

            msos.add(mso);
        }

        return msos;
    }

    /**
     * Matches by MSO name within a site rather than by id, so every MSO of that site with the
     * given name contributes its overrides.
     */
    public List<MSOOverride> getMSOOverrides(int siteId, String msoName) {
        String queryStr = "from MSOOverride where mso.msoName = :msoName and mso.mediaPathSite.id = :siteId";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("msoName", msoName);

        @SuppressWarnings("unchecked")
        List<MSOOverride> overrides = query.list();

        return overrides;
    }

    public MSO getMSO(int msoId) {
        String queryStr = "from MSO where id = :msoId";
        
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);

        // uniqueResult gives null when no MSO has this id, which deleteMSO relies on to return
        // early.
        MSO mso = (MSO)query.uniqueResult();

        return mso;
    }

    @Override
    public List<MSO> getMSOsWithOverrides(int siteId) {
        return null;
    }
    
    @Override
    public MSO saveMSO(int siteId, MSO mso) {
        Site site = siteManager.getSite(siteId);
        
        if (site instanceof MediapathDistributionSite) {
            MediapathDistributionSite distSite = (MediapathDistributionSite) site;
        }
        

        return mso;
    }

    /**
     * Before deleting the input MSO, this method records the MSO name in the history of its overrides.
     * This is so that if the MSO gets re-created with a different ID, we can still keep track of the overrides history.
     *
     * TODO - this is not ideal, think of a better fix for this later.
     * Maybe make the MSO name unique, not the MSO ID.
     *
     */
    public void deleteMSO(int msoId) {
        // A missing MSO makes the delete a no-op, with no history touched.
        MSO mso = getMSO(msoId);

        if (mso == null) {
            return;
        }

        // Get any distributed version of this override that belongs to any title of any site
        List<MSOOverrideHistory> msoOverrideHistories = getMSOOverridesHistoryForMSOId(msoId);

        // The name is copied onto each loaded history row before the MSO is deleted, because
        // afterwards the name can no longer be read from sites_mso.
        for (MSOOverrideHistory msoOverrideHistory : msoOverrideHistories) {
            msoOverrideHistory.setMsoName(mso.getMsoName());
        }

        // Delete the MSO
        getSession().delete(mso);

        // Runs after the delete on the same session, so the rename and the delete share one unit
        // of work. For example, rows for titles 7 and 9 with MSO 3 each get mso_name set to MSO
        // 3's name.
        UpdateMSOOverrideHistories updateMSOOverrideHistories = new UpdateMSOOverrideHistories(msoOverrideHistories);

        Session session = getSession();

        long timeUpdateHistoryStarted = new Date().getTime();

        // doWork hands the session's JDBC connection to the Work object; its elapsed time is
        // measured only for the debug log.
        session.doWork(updateMSOOverrideHistories);

        long timeUpdateHistoryEnded = new Date().getTime();

        long totalTime = timeUpdateHistoryEnded - timeUpdateHistoryStarted;
        logger.debug("Total time taken : " + totalTime + " milliseconds.");
    }

    /**
     * Overrides are returned in id order, which for sequence-assigned ids is creation order.
     */
    public List<MSOOverride> getMSOOverrides(int msoId) {
        // Get all the overrides for the given MSO
        String queryStr = "from MSOOverride msoOverride where msoOverride.mso.id = :msoId order by msoOverride.id asc";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);

        @SuppressWarnings("unchecked")
        List<MSOOverride> msoOverridesList = query.list();

        return msoOverridesList;
    }
    
    /**
     * A null request yields a null response rather than an empty one.
     */
    @Override
    public MSOOverridesResponse getMSOOverrides(MSOOverridesRequest msoOverridesRequest) {
        MSOOverridesResponse msoOverridesResponse = null;

        if (msoOverridesRequest != null) {
            msoOverridesResponse = new MSOOverridesResponse();

            String queryStr = getMSOOverridesQuery(msoOverridesRequest);

            Session session = getSession();

            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            // cnt comes from count(*) over (), the total number of matching rows before paging,
            // repeated on every returned row.
            sqlQuery.addScalar("cnt", StandardBasicTypes.INTEGER).addScalar("override_id", StandardBasicTypes.LONG).addScalar("field_xpath").addScalar("search_value").addScalar("replacement_value");

            sqlQuery.setParameter("msoId", msoOverridesRequest.getMsoId());

            // Paging is applied only to a sorted query. When sorting by field display name, no
            // order by is added, so every override of the MSO is returned regardless of start
            // index or page size.
            if (queryStr.contains("order by")) {
                int startIndex = msoOverridesRequest.getStartIndex();

                // A start index of zero or less reads from the first row, and a page size of zero
                // or less sets no limit.
                if (startIndex > 0) {
                    sqlQuery.setFirstResult(startIndex);
                }

                int numRecords = msoOverridesRequest.getNumRecords();

                if (numRecords > 0) {
                    sqlQuery.setMaxResults(numRecords);
                }
            }

            @SuppressWarnings("unchecked")
            List<Object[]> resultsList = sqlQuery.list();

            List<MSOOverride> msoOverridesList = new ArrayList<MSOOverride>();

            // Stays 0 when the page is empty. Otherwise each row carries the same total, so the
            // last value read is that total: with 25 overrides, start 10 and size 10, ten rows
            // come back each with cnt 25.
            int count = 0;

            for (Object[] resultRow : resultsList) {
                count = (Integer) resultRow[0];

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

    /**
     * A bulk HQL delete runs straight in the database, so MSOOverride objects already loaded in
     * the session are not updated by it.
     */
    public void deleteMSOOverrides(Set<Long> overrideIds) {
        String queryStr = "delete MSOOverride msoOverride where msoOverride.id in (:overrideIds)";
        
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameterList("overrideIds", overrideIds);

        query.executeUpdate();
    }

    /**
     * Inserts every history entry through the JDBC Work below; the timing is only logged.
     */
    public void save(List<MSOOverrideHistory> msoOverrideHistories) {
        SaveMSOOverrideHistories updateMetsWorkObj = new SaveMSOOverrideHistories(msoOverrideHistories);

        logger.debug("Saving " + msoOverrideHistories.size() + " MSO Override histories...");

        Session session = getSession();

        long timeSaveHistoryStarted = new Date().getTime();

        session.doWork(updateMetsWorkObj);

        long timeSaveHistoryEnded = new Date().getTime();

        long totalTime = timeSaveHistoryEnded - timeSaveHistoryStarted;
        logger.debug("Total time taken : " + totalTime + " milliseconds.");
    }

    /**
     * All history of one distribution site title across every MSO, newest application first.
     */
    public List<MSOOverrideHistory> getMSOOverridesHistory(long distSiteTitleId) {
        String queryStr = "from MSOOverrideHistory msoOverrideHistory where msoOverrideHistory.siteTitleId = :siteTitleId order by msoOverrideHistory.timeApplied desc";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteTitleId", distSiteTitleId);

        @SuppressWarnings("unchecked")
        List<MSOOverrideHistory> msoOverrideHistoryList = query.list();

        return msoOverrideHistoryList;
    }

    /**
     * Paged history for one MSO on one title; a null request gives a null response.
     */
    public MSOOverridesHistoryResponse getMSOOverridesHistory(MSOOverridesHistoryRequest msoOverridesHistoryRequest) {
        MSOOverridesHistoryResponse msoOverridesHistoryResponse = null;

        if (msoOverridesHistoryRequest != null) {
            msoOverridesHistoryResponse = new MSOOverridesHistoryResponse();

            String queryStr = getMSOOverridesHistoryQuery(msoOverridesHistoryRequest);
            
            logger.debug("queryStr = " + queryStr);

            Session session = getSession();

            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            // Column order in the select is fixed by getMSOOverridesHistoryQuery, and the row
            // indexes read below depend on this scalar list matching it.
            sqlQuery.addScalar("cnt", StandardBasicTypes.INTEGER).
                    addScalar("override_history_id", StandardBasicTypes.LONG).
                    addScalar("mso_id", StandardBasicTypes.INTEGER).
                    addScalar("field_xpath").
                    addScalar("search_value").
                    addScalar("replacement_value").
                    addScalar("time_applied", StandardBasicTypes.TIMESTAMP).
                    addScalar("site_title_id", StandardBasicTypes.LONG).
                    addScalar("distributed_version").
                    addScalar("mso_name").
                    addScalar("action_name");

            sqlQuery.setParameter("msoId", msoOverridesHistoryRequest.getMsoId());
            sqlQuery.setParameter("siteTitleId", msoOverridesHistoryRequest.getSiteTitleId());

                // Unlike the override query, the history query always has an order by, so paging
                // is applied unconditionally with the same rules: start above zero, page size
                // above zero.
                int startIndex = msoOverridesHistoryRequest.getStartIndex();

                if (startIndex > 0) {
                    sqlQuery.setFirstResult(startIndex);
                }

                int numRecords = msoOverridesHistoryRequest.getNumRecords();

                if (numRecords > 0) {
                    sqlQuery.setMaxResults(numRecords);
                }

            @SuppressWarnings("unchecked")
            List<Object[]> resultsList = sqlQuery.list();

            List<MSOOverrideHistory> msoOverridesHistoryList = new ArrayList<MSOOverrideHistory>();

            int count = 0;

            for (Object[] resultRow : resultsList) {
                // Every row repeats the windowed total, so the count equals all matching history
                // rows, not the page size; an empty page leaves it at 0.
                count = (Integer) resultRow[0];

                MSOOverrideHistory msoOverrideHistory = new MSOOverrideHistory();

                msoOverrideHistory.setId((Long) resultRow[1]);
                msoOverrideHistory.setMsoId((Integer) resultRow[2]);
                msoOverrideHistory.setFieldXPath((String) resultRow[3]);
                msoOverrideHistory.setSearchValue((String) resultRow[4]);
                msoOverrideHistory.setReplacementValue((String) resultRow[5]);
                msoOverrideHistory.setTimeApplied((Date) resultRow[6]);
                msoOverrideHistory.setSiteTitleId((Long) resultRow[7]);
                msoOverrideHistory.setDistributedVersion((String) resultRow[8]);
                msoOverrideHistory.setMsoName((String) resultRow[9]);
                msoOverrideHistory.setActionName((String) resultRow[10]);

                msoOverridesHistoryList.add(msoOverrideHistory);
            }

            msoOverridesHistoryResponse.setCount(count);
            msoOverridesHistoryResponse.setMsoOverridesHistories(msoOverridesHistoryList);
        }

        return msoOverridesHistoryResponse;
    }

    /**
     * A title counts as mediapath only when its associated distribution site exists and is a
     * MediapathDistributionSite; a null from the site manager gives false.
     */
    public boolean isMediaPathSiteTitle(Long titleId) {
        boolean isMediapathSiteTitle = false;

        DistributionSite distSite = siteManager.getAssociatedDistributionSite(titleId);

        if ((distSite != null) && (distSite instanceof MediapathDistributionSite)) {
            isMediapathSiteTitle = true;
        }

        return isMediapathSiteTitle;
    }

    @Override
    public boolean isMSONameAlreadyUsed(int siteId,  String msoName) {
        boolean isMSONameAlreadyUsed = false;

        String queryStr = "select count(*) from MSO where mediaPathSite.id = :siteId and msoName = :msoName";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("msoName", msoName);

        // An HQL count(*) comes back as Long, and a count query always yields exactly one row, so
        // next() has a value to return.
        int numMSOs = ((Long)query.iterate().next()).intValue();
        
        if (numMSOs > 0) {
            isMSONameAlreadyUsed = true;
        }
        
        return isMSONameAlreadyUsed;
    }
    
    @Override
    public void saveMSOOverrides(int msoId, List<MSOOverride> msoOverrides) {
        
    }

    @Override
    public Set<String> getMSOOverridableFields() {
        return null;
    }

    /**
     * Returns null for a null request; otherwise the base select plus an optional order by clause.
     */
    protected String getMSOOverridesQuery(MSOOverridesRequest msoOverridesRequest) {
        String queryStr = null;

        if (msoOverridesRequest != null) {
            queryStr = "select count(*) over () cnt, override_id, field_xpath, search_value, replacement_value from sites_mso_override where mso_id = :msoId ";

            // Sort by the override id unless a known column name is requested
            String sortColumnName = msoOverridesRequest.getSortColumnName();
            String orderByColumn = "override_id";

            // Any unrecognised or null sort name keeps the override_id default, so the query is
            // sorted unless the display name is requested.
            if (FIELD_XPATH_COLUMN.equals(sortColumnName)) {
                orderByColumn = "field_xpath";
            } else if (SEARCH_VALUE_COLUMN.equals(sortColumnName)) {
                orderByColumn = "search_value";
            } else if (REPLACEMENT_VALUE_COLUMN.equals(sortColumnName)) {
                orderByColumn = "replacement_value";
            } else if (FIELD_DISPLAY_NAME_COLUMN.equals(sortColumnName)) {
                // The field display name is not a column of the overrides table, so no sorting is applied
                orderByColumn = null;
            }

            // Without an order by, the caller skips paging as well, because it checks the finished
            // text for "order by".
            if (orderByColumn != null) {
                queryStr += "order by " + orderByColumn + " ";

                // Ascending comes from the request flag; false sorts descending.
                queryStr += (msoOverridesRequest.isAscending()) ? "asc " : "desc ";
            }
        }

        return queryStr;
    }

    protected String getMSOOverridesHistoryQuery(MSOOverridesHistoryRequest msoOverridesHistoryRequest) {
        String queryStr = null;

        if (msoOverridesHistoryRequest != null) {
            // Both the MSO and the site title must match, and the window count gives the total
            // across all pages.
            queryStr = "select count(*) over () cnt, smoh.override_history_id, smoh.mso_id, smoh.field_xpath, smoh.search_value, smoh.replacement_value, smoh.time_applied, smoh.site_title_id, smoh.distributed_version, smoh.mso_name, smoh.action_name from sites_mso_override_history smoh where smoh.mso_id = :msoId and smoh.site_title_id = :siteTitleId ";

            // The history is always sorted by application time, newest first
            String orderByColumn = "smoh.time_applied";

            // The sort is fixed, so any sort settings in the request have no effect on this query.
            queryStr += "order by " + orderByColumn + " ";

            queryStr += "desc ";
        }

        return queryStr;
    }

    /*
     * Returns any distributed version of this mso override found for any title of any site
     */
    protected List<MSOOverrideHistory> getMSOOverridesHistoryForMSOId(int msoId) {
        // Matches history by MSO id across every title and every site, giving deleteMSO the full
        // set of rows to rename.
        String queryStr = "from MSOOverrideHistory msoOverrideHistory where msoOverrideHistory.msoId = :msoId ";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);

        @SuppressWarnings("unchecked")
        List<MSOOverrideHistory> msoOverrideHistoryList = query.list();

        return msoOverrideHistoryList;
    }

    /**
     * Every query and work unit here goes through this call, so each one uses whatever session the
     * Hibernate context currently holds.
     */
    protected Session getSession() {
        return HibernateContext.getContext().getCurrentSession();
    }

    /**
     * JDBC work that inserts one history row per entry, reusing a single prepared statement for
     * the whole list.
     */
    private static class SaveMSOOverrideHistories implements Work {

        private List<MSOOverrideHistory> msoOverrideHistories;

        public SaveMSOOverrideHistories(List<MSOOverrideHistory> msoOverrideHistories) {
            this.msoOverrideHistories = msoOverrideHistories;
        }

        public void execute(Connection conn) throws SQLException {
            PreparedStatement ps = null;

            // The history id comes from a database sequence, so the entries' own ids are ignored
            // and the nine placeholders cover the remaining columns.
            String insertSQL = "insert into sites_mso_override_history " +
                    "(override_history_id, site_title_id, mso_id, " +
                    "field_xpath, search_value, replacement_value, " +
                    "time_applied, distributed_version, mso_name, action_name) values (nextval('sites_mso_override_history_seq'), ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            try {
                ps = conn.prepareStatement(insertSQL);

                // Each entry needs a non-null site title id, MSO id and time applied, because
                // these are unboxed or dereferenced below and a null throws before the insert.
                for (MSOOverrideHistory msoOverrideHistory : msoOverrideHistories) {
                    Long siteTitleId = msoOverrideHistory.getSiteTitleId();
                    Integer msoId = msoOverrideHistory.getMsoId();
                    String fieldXPath = msoOverrideHistory.getFieldXPath();
                    String searchValue = msoOverrideHistory.getSearchValue();
                    String replacementValue = msoOverrideHistory.getReplacementValue();
                    Date timeApplied = msoOverrideHistory.getTimeApplied();
                    String distributedVersion = msoOverrideHistory.getDistributedVersion();
                    String msoName = msoOverrideHistory.getMsoName();
                    String actionName = msoOverrideHistory.getActionName();

                    ps.setLong(1, siteTitleId);
                    ps.setInt(2, msoId);
                    ps.setString(3, fieldXPath);
                    ps.setString(4, searchValue);
                    ps.setString(5, replacementValue);
                    // Converts the java.util.Date to a JDBC Timestamp with millisecond precision.
                    ps.setTimestamp(6, new Timestamp(timeApplied.getTime()));
                    ps.setString(7, distributedVersion);
                    ps.setString(8, msoName);
                    ps.setString(9,  actionName);

                    // Rows are executed one at a time rather than batched, so a failure partway
                    // leaves earlier inserts in the transaction.
                    ps.executeUpdate();
                }
            } finally {
                // The statement is closed even when an insert throws; the connection stays open
                // because it belongs to the session.
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }

    /**
     * JDBC work that writes the name held in each entry back to every history row with the same
     * site title and MSO.
     */
    private static class UpdateMSOOverrideHistories implements Work {

        private List<MSOOverrideHistory> msoOverrideHistories;

        public UpdateMSOOverrideHistories(List<MSOOverrideHistory> msoOverrideHistories) {
            this.msoOverrideHistories = msoOverrideHistories;
        }

        public void execute(Connection conn) throws SQLException {
            PreparedStatement ps = null;

            // The update is keyed by site title and MSO rather than by history id, so it covers
            // all rows for that pair. Entries that share a pair repeat the same update with the
            // same name.
            String updateSQL = "update sites_mso_override_history set mso_name = ? where  site_title_id = ? and mso_id = ?";

            try {
                ps = conn.prepareStatement(updateSQL);

                // As in the insert, a null site title id or MSO id throws when unboxed.
                for (MSOOverrideHistory msoOverrideHistory : msoOverrideHistories) {
                    Long siteTitleId = msoOverrideHistory.getSiteTitleId();
                    Integer msoId = msoOverrideHistory.getMsoId();

                    String msoName = msoOverrideHistory.getMsoName();

                    ps.setString(1, msoName);
                    ps.setLong(2, siteTitleId);
                    ps.setInt(3, msoId);

                    ps.executeUpdate();
                }
            } finally {
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }

    /**
     * Finds which sites have an MSO with an override on the given field XPath. The result is keyed
     * by site name with the set of MSO names under each; with no match the map is empty.
     */
    @Override
    public Map<String, Set<String>> getSitesUsingXpath(String msoOverrideXpath) {

        // The MSO, its override and its mediapath site are joined through where-clause conditions,
        // and distinct drops repeated site and MSO name pairs.
        String queryStr = "select distinct s.name, mso.msoName from MSOOverride msoo, MSO mso, Site s where msoo.fieldXPath =:msoOverrideXpath and msoo.mso.id = mso.id and mso.mediaPathSite.id = s.id";

        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoOverrideXpath", msoOverrideXpath);

        @SuppressWarnings("unchecked")
        List<Object[]> results = query.list();

        Map<String, Set<String>> siteMsoMap = new HashMap<String, Set<String>>();

        // Groups MSO names by site name. For example, rows (A, m1), (A, m2), (B, m1) produce A
        // mapped to m1 and m2, and B mapped to m1.
        for (Object[] obj : results) {
            String siteName = (String) obj[0];
            String msoName = (String) obj[1];
            if (siteMsoMap.containsKey(siteName)) {
                siteMsoMap.get(siteName).add(msoName);
            } else {
                Set<String> msos = new HashSet<String>();

                msos.add(msoName);

                siteMsoMap.put(siteName, msos);
            }
        }

        return siteMsoMap;
    }
}
