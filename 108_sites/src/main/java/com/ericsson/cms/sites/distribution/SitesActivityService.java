/*
 * Looks up site activity for distribution or tracking sites. Both public methods pass the status
 * enum's ordinal to getActivity. getActivity wraps the query in a Hibernate Work, runs it on the
 * current session's JDBC connection and maps each row to a SiteActivity. The statement itself
 * comes from the query builder, which initialize picks once per bean instance alongside the asset
 * query builder. getActivity relies on both fields, so initialize must have run before any search.
 */
package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.SiteActivity;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.sysavio.metadatamanager.search.ConditionBuilderFactory;
import com.sysavio.metadatamanager.search.QueryBuilderFactory;
import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;

import org.hibernate.Session;
import org.hibernate.jdbc.Work;

/**
 * The site activity service implementation
 * 
 */

@Stateless
@TransactionAttribute
public class SitesActivityService implements ISitesActivityService {

    /**
     * Must stay equal to the alias prefix SiteActivitySearchQueryBuilder gives selected ASSET
     * columns, because read looks those columns up by name as prefix plus position.
     */
    private static final String METADATA_COLUMN_DISP_NAME_PREFIX = "t";

    /**
     * Built in initialize and handed to the statement builder, which uses it to render each ASSET
     * column's extract expression in the SELECT list.
     */
    private AssetSearchQueryBuilder assetSearchQueryBuilder;
    /**
     * Chosen in initialize from the session factory's dialect: the Oracle builder, or the
     * PostgreSQL subclass otherwise.
     */
    private SiteActivitySearchQueryBuilder siteActivitySearchQueryBuilder;

    /**
     * @see ISitesActivityService#getDistributionSiteActivity
     */
    @Override
    public List<SiteActivity> getDistributionSiteActivity(final Integer distSiteId, final DistributionStatus status,
            final Date fromDate, final Date toDate, final Integer trackSiteId, final Collection<Long> partnerIds,
            final List<SearchColumn> columns, SortingInfo sortInfo) {
        // The enum ordinal is what gets bound against the stored status column, so reordering
        // DistributionStatus constants changes which rows match.
        return getActivity(SiteType.DISTRIBUTION,
                distSiteId,
                partnerIds,
                trackSiteId,
                status.ordinal(),
                fromDate,
                toDate,
                columns,
                sortInfo);
    }

    /**
     * @see ISitesActivityService#getTrackingSiteActivity
     */
    @Override
    public List<SiteActivity> getTrackingSiteActivity(final Integer trackSiteId, final TrackingStatus status,
            final Date fromDate, final Date toDate, final Integer distSiteId, final Collection<Long> partnerIds,
            final List<SearchColumn> columns, SortingInfo sortInfo) {
        // The arguments are reordered here: the tracking site id comes first in this signature,
        // but getActivity takes distSiteId first. TrackingStatus ordinals are bound as the status
        // value.
        return getActivity(SiteType.TRACKING,
                distSiteId,
                partnerIds,
                trackSiteId,
                status.ordinal(),
                fromDate,
                toDate,
                columns,
                sortInfo);
    }

    /**
     * Runs after construction and needs a current Hibernate session, since the asset query builder
     * factory is wired to that session's factory.
     */
    @PostConstruct
    public void initialize() {
        // The schema helper is shared by the condition builder factory and the query builder
        // factory, so both read the same schema.
        SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();
        ConditionBuilderFactory conditionBuilderFactory = new ConditionBuilderFactory();
        conditionBuilderFactory.setSearchSchemaHelper(searchSchemaHelper);

        QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
        queryBuilderFactory.setCondidtionBuilderFactory(conditionBuilderFactory);
        queryBuilderFactory.setSchemaHelper(searchSchemaHelper);
        queryBuilderFactory.setSessionFactory(getSession().getSessionFactory());
        // init is called only after every setter, so the factory is fully wired before
        // getAssetSearchQueryBuilder is asked for a builder.
        queryBuilderFactory.init();

        assetSearchQueryBuilder = queryBuilderFactory.getAssetSearchQueryBuilder();
        // The builder lives as long as this bean instance; it reads the flashback time for each search.
        siteActivitySearchQueryBuilder = SiteActivitySearchWorkFactory.getQueryBuilder();
    }

    /**
     * Generic method to gather SiteActivity for tracking or distribution sites
     * 
     * @param siteType
     * @param distSiteId
     * @param partnerIds
     * @param trackSiteId
     * @param status
     * @param fromDate
     * @param toDate
     * @param columns
     * @param sortInfo
     * @return list of SiteActivity
     */
    private List<SiteActivity> getActivity(final SiteType siteType, final Integer distSiteId, final Collection<Long> partnerIds,
            final Integer trackSiteId, final int status, final Date fromDate, final Date toDate,
            final List<SearchColumn> columns, SortingInfo sortInfo) {
        // Filled from inside the anonymous Work; the final local lets execute add to it, and the
        // rows keep the ORDER BY order of the SQL.
        final List<SiteActivity> activities = new LinkedList<SiteActivity>();

        Work work = new Work() {
            @Override
            public void execute(Connection conn) throws SQLException {
                PreparedStatement statement;
                // Any site type other than DISTRIBUTION falls through to the tracking query.
                if (siteType == SiteType.DISTRIBUTION) {
                    statement = siteActivitySearchQueryBuilder.prepareDistSiteStatement(conn,
                            distSiteId,
                            partnerIds,
                            status,
                            fromDate,
                            toDate,
                            trackSiteId,
                            columns,
                            sortInfo,
                            assetSearchQueryBuilder);
                } else {
                    // search by tracking site
                    statement = siteActivitySearchQueryBuilder.prepareTrackSiteStatement(conn,
                            distSiteId,
                            partnerIds,
                            status,
                            fromDate,
                            toDate,
                            trackSiteId,
                            columns,
                            sortInfo,
                            assetSearchQueryBuilder);
                }
                // The finally block closes the statement even when executeQuery or read throws.
                try {
                    // closing the statement closes its result set too
                    ResultSet results = statement.executeQuery();

                    while (results.next()) {
                        // One SiteActivity per result row; the builder's outer query already keeps
                        // only the latest, non-deleted version per site and title.
                        activities.add(read(results, columns));
                    }
                } finally {
                    statement.close();
                }
            }
        };
        // session.doWork runs the Work synchronously, so activities is complete when it returns.
        doWork(work);
        return activities;
    }

    /**
     * Reads next site activity from result row
     * 
     * @param results
     * @param columns
     * @return next site activity from result row
     * @throws SQLException
     */
    private SiteActivity read(ResultSet results, List<SearchColumn> columns) throws SQLException {
        // Columns are read by the aliases the builder writes into its SELECT, for example sitename
        // for the site's name.
        SiteActivity sa = new SiteActivity();
        sa.setSiteId(results.getInt("siteid"));
        sa.setSiteName(results.getString("sitename"));
        sa.setTitleId(results.getLong("titleid"));
        sa.setStatus(results.getInt("status"));
        sa.setStatusUpdatedTime(new Date(results.getTimestamp("status_updated_time").getTime()));

        // The counter advances only for ASSET columns, in list order, mirroring the builder; for
        // columns [ASSET a, non-ASSET b, ASSET c], a is read as t1 and c as t2.
        int i = 1;
        for (SearchColumn sc : columns) {
            if (sc.getFieldType() == FieldType.ASSET) {
                sa.addTitleMetadataField(results.getString(METADATA_COLUMN_DISP_NAME_PREFIX + i++));
            }
        }
        return sa;
    }

    /**
     * Executes a unit of work using the JDBC connection handed by the Hibernate <code>Session</code>. If the work fails with a
     * runtime exception, the running query is cancelled and the exception is rethrown.
     * 
     * @param work the unit of work to be done
     */
    private void doWork(Work work) {
        Session session = getSession();
        try {
            session.doWork(work);
        } catch (RuntimeException e) {
            try {
                // Cancelling stops a query still running on the session; any failure to cancel is
                // dropped so the original exception is the one rethrown.
                session.cancelQuery();
            } catch (Exception e1) {
                // ignore it
            }
            throw e;
        }
    }

    /**
     * Returns Session using HibernateContext
     * 
     * @return Session using HibernateContext
     */
    protected Session getSession() {
        // Both initialize and doWork get their session here, so each uses whatever session the
        // HibernateContext has current at that moment.
        return HibernateContext.getContext().getCurrentSession();
    }
}
