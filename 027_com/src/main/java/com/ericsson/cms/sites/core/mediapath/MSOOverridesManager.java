/*
 * Manages the MSO records of a site, their field overrides and a history table of applied
 * overrides, all through the current Hibernate session. Entity lookups use HQL. The paged lists
 * use native SQL whose count(*) over () puts the total match count on every row, so one query
 * returns both a page and its total. History rows are written by two JDBC Work classes that
 * session.doWork runs on the session's connection. deleteMSO depends on order: it reads the MSO's
 * name and its history rows before deleting the MSO, then writes that name into those rows
 * afterwards, so history queries can still show the name.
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
import org.hibernate.Hibernate;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.jdbc.Work;

/**
 * Implements operations for getting and saving MSOs, MSO overrides and their history.
 *
 */
@Stateless
@TransactionAttribute
public class MSOOverridesManager implements IMSOOverridesManager {
    /**
     * Logger for debug output: the history row count, the generated history query text and the
     * elapsed time of the JDBC history writes.
     */
    private static final Logger logger = Logger.getLogger(MSOOverridesManager.class);

    /**
     * Sort names a request may carry. getMSOOverridesQuery maps the first three to SQL columns and
     * fieldDisplayName to no ordering at all; any other value, including null, falls back to
     * override_id.
     */
    private static final String FIELD_XPATH_COLUMN = "fieldXPath";
    private static final String SEARCH_VALUE_COLUMN = "searchValue";
    private static final String REPLACEMENT_VALUE_COLUMN = "replacementValue";
    private static final String FIELD_DISPLAY_NAME_COLUMN = "fieldDisplayName";

    /**
     * Container-injected site lookup, used only to resolve a site title's distribution site in
     * isMediaPathSiteTitle.
     */
    @EJB
    private ISiteManager siteManager;

    @Override
    public List<MSO> getMSOs(int siteId) {
        // MSOs of one site, sorted by name ascending.
        String queryStr = "from MSO mso where mso.mediaPathSite.id = :siteId order by mso.msoName asc";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        return query.list();
    }

    @Override
    public List<MSO> getMSOsFromOverridesHistory(long siteTitleId) {
        // NVL takes the name stored on the history row and falls back to the MSO's current name in
        // sites_mso. The stored name is what keeps a row labelled after deleteMSO removes the MSO.
        // DISTINCT works on the id and name pair, so an MSO whose history rows resolve to two
        // different names appears twice.
        String queryStr = "select distinct smoh.mso_id, NVL(smoh.mso_name, (select mso_name from sites_mso where mso_id = smoh.mso_id)) as msoName from sites_mso_override_history smoh " +
                          "where smoh.site_title_id = :siteTitleId " +
                          "order by msoName asc";
        Session session = getSession();

        SQLQuery sqlQuery = session.createSQLQuery(queryStr);
        // Typing mso_id as INTEGER lets the loop cast column 0 straight to Integer; msoName is
        // left for Hibernate to type and is cast to String below.
        sqlQuery.addScalar("mso_id", Hibernate.INTEGER).addScalar("msoName");
        sqlQuery.setParameter("siteTitleId", siteTitleId);

        List<Object[]> resultsList = sqlQuery.list();
        List<MSO> msos = new ArrayList<MSO>();

        // Each row becomes a new MSO object built in memory, holding only its id and name; it is
        // not loaded through the session.
        for (Object[] resultRow : resultsList) {
            MSO mso = new MSO();
            mso.setId((Integer)resultRow[0]);
            mso.setMsoName((String)resultRow[1]);
            msos.add(mso);
        }

        return msos;
    }

    @Override
    public List<MSOOverride> getMSOOverrides(int siteId, String msoName) {
        // Overrides are matched by MSO name within the given site, through the MSO's
        // mediaPathSite.
        String queryStr = "from MSOOverride where mso.msoName = :msoName and mso.mediaPathSite.id = :siteId";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("msoName", msoName);
        return query.list();
    }

    @Override
    public MSO getMSO(int msoId) {
        String queryStr = "from MSO where id = :msoId";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);
        // uniqueResult yields null when no MSO has this id, and deleteMSO relies on that to return
        // early.
        return (MSO) query.uniqueResult();
    }

    @Override
    public MSO saveMSO(int siteId, MSO mso) {
        Site site = siteManager.getSite(siteId);
        if (site instanceof MediapathDistributionSite) {
            MediapathDistributionSite mediaPathSite = (MediapathDistributionSite) site;
        }

        return mso;
    }

    @Override
    public boolean isMSONameAlreadyUsed(int siteId, String msoName) {
        boolean isMSONameAlreadyUsed = false;

        // An HQL count(*) comes back as a Long, so the single row from iterate() is cast to Long
        // before narrowing to int. Any count above zero means the name is taken within this site.
        String queryStr = "select count(*) from MSO where mediaPathSite.id = :siteId and msoName = :msoName";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteId", siteId);
        query.setParameter("msoName", msoName);
        final int numMSOs = ((Long)query.iterate().next()).intValue();

        if (numMSOs > 0) {
            isMSONameAlreadyUsed = true;
        }

        return isMSONameAlreadyUsed;
    }

    @Override
    public void deleteMSO(int msoId) {
        // An unknown id makes deletion a no-op, with no history rows touched.
        MSO mso = getMSO(msoId);
        if (mso == null) {
            return;
        }
        // History rows are loaded before the delete so the MSO's name can be copied into them
        // while it is still known.
        List<MSOOverrideHistory> msoOverrideHistories = getMSOOverridesHistoryForMSOId(msoId);

        // update the MSO name in each of its associated overrides as disassociation
        // (resulting from deletion) takes place
        for (MSOOverrideHistory msoOverrideHistory : msoOverrideHistories) {
            msoOverrideHistory.setMsoName(mso.getMsoName());
        }

        getSession().delete(mso);

        // If MSO deletion succeeded, persist the changes to each of its associated overrides
        UpdateMSOOverrideHistories updateMSOOverrideHistories = new UpdateMSOOverrideHistories(msoOverrideHistories);
        Session session = getSession();
        long timeUpdateHistoryStarted = new Date().getTime();
        // The update runs on the session's own JDBC connection, after the entity delete has been
        // issued on that session.
        session.doWork(updateMSOOverrideHistories);
        long timeUpdateHistoryEnded = new Date().getTime();
        // Elapsed wall-clock time of the history update only, in milliseconds.
        logger.debug("Total time taken : " + (timeUpdateHistoryEnded - timeUpdateHistoryStarted) + " milliseconds.");
    }

    @Override
    public List<MSOOverride> getMSOOverrides(int msoId) {
        // Overrides of one MSO in ascending id order.
        String queryStr = "from MSOOverride msoOverride where msoOverride.mso.id = :msoId order by msoOverride.id asc";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);
        return query.list();
    }

    @Override
    public MSOOverridesResponse getMSOOverrides(MSOOverridesRequest msoOverridesRequest) {
        // A null request yields a null response rather than an empty one.
        MSOOverridesResponse msoOverridesResponse = null;

        if (msoOverridesRequest != null) {
            msoOverridesResponse = new MSOOverridesResponse();
            String queryStr = getMSOOverridesQuery(msoOverridesRequest);
            Session session = getSession();

            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            // The aliases must match the SELECT list built by getMSOOverridesQuery; cnt is the
            // window count repeated on every row.
            sqlQuery.addScalar("cnt", Hibernate.INTEGER).addScalar("override_id", Hibernate.LONG).addScalar("field_xpath").addScalar("search_value").addScalar("replacement_value");

            sqlQuery.setParameter("msoId", msoOverridesRequest.getMsoId());

            // Paging is applied only when the query got an order by clause. When sorting by
            // fieldDisplayName there is no such clause, so startIndex and numRecords are ignored
            // and every override of the MSO is returned.
            if (queryStr.contains("order by")) {
                int startIndex = msoOverridesRequest.getStartIndex();
                // A startIndex of zero or less starts at the first row, and a numRecords of zero
                // or less sets no limit.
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
            // count stays 0 when the page is empty, including a page past the end. Otherwise every
            // row carries the same total and the last row's value is kept. count(*) over () counts
            // all rows matching the where clause, not the page. With 25 overrides, startIndex 10
            // and numRecords 10, rows 11 to 20 come back and count is 25.
            int count = 0;

            for (Object[] resultRow : resultsList) {
                count = (Integer)resultRow[0];
                MSOOverride msoOverride = new MSOOverride();
                msoOverride.setId((Long) resultRow[1]);
                msoOverride.setFieldXPath((String) resultRow[2]);
                msoOverride.setSearchValue((String) resultRow[3]);
                msoOverride.setReplacementValue((String) resultRow[4]);
                msoOverridesList.add(msoOverride);
            }

            msoOverridesResponse.setCount(count);
            msoOverridesResponse.setMSOOverrides(msoOverridesList);
        }

        return msoOverridesResponse;
    }

    @Override
    public void saveMSOOverrides(int msoId, List<MSOOverride> msoOverrides) {
    }

    @Override
    public void deleteMSOOverrides(Set<Long> overrideIds) {
        // The bulk HQL delete removes all listed ids in one statement; ids with no matching row
        // are simply not matched.
        String queryStr = "delete MSOOverride msoOverride where msoOverride.id in (:overrideIds)";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameterList("overrideIds", overrideIds);
        query.executeUpdate();
    }

    /**
     * Inserts each history entry as a new row in sites_mso_override_history over plain JDBC,
     * taking the key from the sequence's nextval.
     */
    private static class SaveMSOOverrideHistories implements Work {
        private List<MSOOverrideHistory> msoOverrideHistories;

        public SaveMSOOverrideHistories(List<MSOOverrideHistory> msoOverrideHistories) {
            this.msoOverrideHistories = msoOverrideHistories;
        }

        @Override
        public void execute(Connection conn) throws SQLException {
            PreparedStatement ps = null;
            String insertSQL = "insert into sites_mso_override_history (override_history_id, site_title_id, mso_id, field_xpath, search_value, replacement_value, time_applied, distributed_version, mso_name, action_name) values (sites_mso_override_history_seq.nextval, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

            try {
                // One prepared statement is reused for every entry, and each insert runs as its
                // own executeUpdate rather than in a batch.
                ps = conn.prepareStatement(insertSQL);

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

                    // siteTitleId and msoId are unboxed and timeApplied is dereferenced, so each
                    // must be non-null. Otherwise a NullPointerException stops the loop and the
                    // remaining entries are not inserted.
                    ps.setLong(1, siteTitleId);
                    ps.setInt(2, msoId);
                    ps.setString(3, fieldXPath);
                    ps.setString(4, searchValue);
                    ps.setString(5, replacementValue);
                    ps.setTimestamp(6, new Timestamp(timeApplied.getTime()));
                    ps.setString(7, distributedVersion);
                    ps.setString(8, msoName);
                    ps.setString(9, actionName);

                    ps.executeUpdate();
                }
            } finally {
                // The statement is closed even when an insert fails; inserts already executed are
                // not undone here.
                if (ps != null) {
                    ps.close();
                }
            }
        }
    }

    /**
     * Rewrites mso_name on history rows, keyed by site title and MSO id rather than by history id.
     */
    private static class UpdateMSOOverrideHistories implements Work {
        private List<MSOOverrideHistory> msoOverrideHistories;

        public UpdateMSOOverrideHistories(List<MSOOverrideHistory> msoOverrideHistories) {
            this.msoOverrideHistories = msoOverrideHistories;
        }

        @Override
        public void execute(Connection conn) throws SQLException {
            PreparedStatement ps = null;
            String updateSQL = "update sites_mso_override_history set mso_name = ? where  site_title_id = ? and mso_id = ?";

            try {
                ps = conn.prepareStatement(updateSQL);

                // Each entry updates every row with its site title and MSO id, so entries sharing
                // that pair write the same name repeatedly. With ten history rows for one title
                // and MSO, the same UPDATE runs ten times over those ten rows.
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


    @Override
    public void save(List<MSOOverrideHistory> msoOverrideHistories) {
        // Wraps the list in a JDBC work unit so the inserts run on the session's connection
        // instead of going through entity persistence.
        SaveMSOOverrideHistories saveMSOOverrideHistories = new SaveMSOOverrideHistories(msoOverrideHistories);
        logger.debug("Saving " + msoOverrideHistories.size() + " MSO Override histories...");
        Session session = getSession();
        // Only the doWork call is timed; the count is logged before it starts.
        long timeSaveHistoryStarted = new Date().getTime();
        session.doWork(saveMSOOverrideHistories);
        long timeSaveHistoryEnded = new Date().getTime();
        logger.debug("Total time taken : " + (timeSaveHistoryEnded - timeSaveHistoryStarted) + " milliseconds.");
    }

    @Override
    public List<MSOOverrideHistory> getMSOOverridesHistory(long distSiteTitleId) {
        // Every history entry of one distribution site title, newest first.
        String queryStr = "from MSOOverrideHistory msoOverrideHistory where msoOverrideHistory.siteTitleId = :siteTitleId order by msoOverrideHistory.timeApplied desc";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("siteTitleId", distSiteTitleId);
        return query.list();
    }

    @Override
    public MSOOverridesHistoryResponse getMSOOverridesHistory(MSOOverridesHistoryRequest msoOverridesHistoryRequest) {
        // As with the overrides query, a null request yields a null response.
        MSOOverridesHistoryResponse msoOverridesHistoryResponse = null;

        if (msoOverridesHistoryRequest != null) {
            msoOverridesHistoryResponse = new MSOOverridesHistoryResponse();
            String queryStr = getMSOOverridesHistoryQuery(msoOverridesHistoryRequest);
            logger.debug("queryStr = " + queryStr);
            Session session = getSession();

            SQLQuery sqlQuery = session.createSQLQuery(queryStr);
            // The aliases and types must line up with the SELECT list of
            // getMSOOverridesHistoryQuery; indexes 0 to 10 in the loop follow the same order.
            sqlQuery.addScalar("cnt", Hibernate.INTEGER).addScalar("override_history_id", Hibernate.LONG).addScalar("mso_id", Hibernate.INTEGER)
                    .addScalar("field_xpath").addScalar("search_value").addScalar("replacement_value").addScalar("time_applied", Hibernate.TIMESTAMP)
                    .addScalar("site_title_id", Hibernate.LONG).addScalar("distributed_version").addScalar("mso_name").addScalar("action_name");

            // Both binds are needed because history is filtered on MSO and site title together.
            sqlQuery.setParameter("msoId", msoOverridesHistoryRequest.getMsoId());
            sqlQuery.setParameter("siteTitleId", msoOverridesHistoryRequest.getSiteTitleId());

            // Paging is applied without checking for an order by, since this query always ends
            // with one. Zero or negative values again mean no offset or no limit.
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

            // Same count handling as the overrides list: the total of matching rows taken from the
            // last row, or 0 when the page is empty.
            for (Object[] resultRow : resultsList) {
                count = (Integer)resultRow[0];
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

    @Override
    public boolean isMediaPathSiteTitle(Long titleId) {
        boolean isMediapathSiteTitle = false;
        // The result is true only when the title's associated distribution site is a
        // MediapathDistributionSite; a title with no associated site gives false.
        DistributionSite distSite = siteManager.getAssociatedDistributionSite(titleId);
        if ((distSite != null) && (distSite instanceof MediapathDistributionSite)) {
            isMediapathSiteTitle = true;
        }

        return isMediapathSiteTitle;
    }

    @Override
    public Set<String> getMSOOverridableFields() {
        return null;
    }

    @Override
    public Map<String, Set<String>> getSitesUsingXpath(String msoOverrideXpath) {
        // Joins overrides to their MSO and that MSO's site, returning each distinct site name and
        // MSO name pair whose override targets exactly this XPath.
        String queryStr = "select distinct s.name, mso.msoName from MSOOverride msoo, MSO mso, Site s where msoo.fieldXPath =:msoOverrideXpath and msoo.mso.id = mso.id and mso.mediaPathSite.id = s.id";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoOverrideXpath", msoOverrideXpath);

        List<Object[]> results = query.list();
        Map<String, Set<String>> siteMsoMap = new HashMap<String, Set<String>>();

        // Pairs are grouped by site name into sets of MSO names. Rows (A, m1), (A, m2), (B, m1)
        // give A mapped to {m1, m2} and B mapped to {m1}. Neither the map keys nor the sets keep
        // any order.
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

    @Override
    public List<MSO> getMSOsWithOverrides(int siteId) {
        return null;
    }

    protected String getMSOOverridesQuery(MSOOverridesRequest msoOverridesRequest) {
        String queryStr = null;

        if (msoOverridesRequest != null) {
            // The where clause ends with a space so that an order by can be appended directly.
            queryStr = "select count(*) over () cnt, override_id, field_xpath, search_value, replacement_value from sites_mso_override " +
                       "where mso_id = :msoId ";

            // The request's sort name is compared against fixed names and only the matching
            // literal column name is put into the SQL text; the request value itself is never
            // concatenated.
            String sortColumnName = msoOverridesRequest.getSortColumnName();
            String orderByColumn = "override_id";

            if (FIELD_XPATH_COLUMN.equals(sortColumnName)) {
                orderByColumn = "field_xpath";
            } else if (SEARCH_VALUE_COLUMN.equals(sortColumnName)) {
                orderByColumn = "search_value";
            } else if (REPLACEMENT_VALUE_COLUMN.equals(sortColumnName)) {
                orderByColumn = "replacement_value";
            } else if (FIELD_DISPLAY_NAME_COLUMN.equals(sortColumnName)) {
                // The SELECT list has no display-name column, so this case adds no ordering.
                // getMSOOverrides then also skips paging, because it looks for the order by text.
                orderByColumn = null;
            }

            if (orderByColumn != null) {
                queryStr += "order by " + orderByColumn + " ";
                // isAscending picks the direction. For sortColumnName "searchValue" with ascending
                // false, the suffix is "order by search_value desc ".
                queryStr += (msoOverridesRequest.isAscending() ? "asc " : "desc ");
            }
        }

        return queryStr;
    }

    protected String getMSOOverridesHistoryQuery(MSOOverridesHistoryRequest msoOverridesHistoryRequest) {
        String queryStr = null;

        if (msoOverridesHistoryRequest != null) {
            // Filtering on both MSO id and site title limits the page to one MSO's changes on one
            // title.
            queryStr = "select count(*) over () cnt, smoh.override_history_id, smoh.mso_id, smoh.field_xpath, smoh.search_value, smoh.replacement_value, smoh.time_applied, smoh.site_title_id, smoh.distributed_version, smoh.mso_name, smoh.action_name from sites_mso_override_history smoh " +
                       "where smoh.mso_id = :msoId and smoh.site_title_id = :siteTitleId ";

            // History is sorted newest first by time applied; the caller cannot choose the column
            // or the direction.
            String orderByColumn = "smoh.time_applied";

            if (orderByColumn != null) {
                queryStr += "order by " + orderByColumn + " ";
                queryStr += "desc ";
            }
        }

        return queryStr;
    }

    protected List<MSOOverrideHistory> getMSOOverridesHistoryForMSOId(int msoId) {
        // All history rows for the MSO across every site title; deleteMSO uses them to find the
        // rows that need the stored name.
        String queryStr = "from MSOOverrideHistory msoOverrideHistory where msoOverrideHistory.msoId = :msoId ";
        Session session = getSession();

        Query query = session.createQuery(queryStr);
        query.setParameter("msoId", msoId);
        return query.list();
    }

    protected Session getSession() {
        // Every method goes through the session that HibernateContext currently holds, so the
        // queries, deletes and doWork units within one call share that session.
        return HibernateContext.getContext().getCurrentSession();
    }
}
