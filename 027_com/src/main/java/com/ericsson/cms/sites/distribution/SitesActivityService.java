/*
 * Runs site activity searches against the database and turns each result row into a SiteActivity.
 * Both public entry points call getActivity and differ only in the site type they pass and the
 * enum whose ordinal becomes the status argument. getActivity wraps statement preparation and row
 * reading in a Hibernate Work and runs it on the current session's connection. initialize must
 * have run first, because it builds the two query builders that every query uses. Metadata values
 * are read back by position, in the order the ASSET search columns appear in the criteria list.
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

@Stateless
@TransactionAttribute
public class SitesActivityService implements ISitesActivityService
{ 
  /**
   * Prefix of the result column aliases for requested metadata fields: the first ASSET criterion
   * is read from column "t1", the second from "t2", and so on.
   */
  private static final String METADATA_COLUMN_DISP_NAME_PREFIX = "t";
  
  private AssetSearchQueryBuilder assetSearchQueryBuilder;
  private SiteActivitySearchQueryBuilder siteActivitySearchQueryBuilder;
  
  public List<SiteActivity> getDistributionSiteActivity(final Integer distSiteId, final DistributionStatus status,
      final Date fromDate, final Date toDate, Integer trackSiteId, final Collection<Long> partnerIds,
      final List<SearchColumn> metadataSearchCriteria, SortingInfo sortInfo)
  {
    // The status is passed on as its ordinal, so reordering the DistributionStatus constants
    // changes the value given to the statement builder.
    return getActivity(SiteType.DISTRIBUTION, distSiteId, partnerIds, trackSiteId, status.ordinal(), 
        fromDate, toDate, metadataSearchCriteria, sortInfo);
  }
  
  public List<SiteActivity> getTrackingSiteActivity(final Integer trackSiteId, TrackingStatus status,
      final Date fromDate, final Date toDate, Integer distSiteId, final Collection<Long> partnerIds,
      final List<SearchColumn> metadataSearchCriteria, SortingInfo sortInfo)
  {
    // Same argument order as the distribution path, but with the TrackingStatus ordinal and the
    // TRACKING type, which selects the tracking statement in getActivity.
    return getActivity(SiteType.TRACKING, distSiteId, partnerIds, trackSiteId, status.ordinal(), 
        fromDate, toDate, metadataSearchCriteria, sortInfo);
  }
  
  /**
   * Runs once after construction. One SearchSchemaHelper is shared by the condition builder
   * factory and the query builder factory, and the session factory comes from the current session,
   * so a current Hibernate session must exist at this point.
   */
  @PostConstruct
  public void initialize()
  {
    SearchSchemaHelper searchSchemaHelper = new SearchSchemaHelper();
    ConditionBuilderFactory cbf = new ConditionBuilderFactory();
    cbf.setSearchSchemaHelper(searchSchemaHelper);
    QueryBuilderFactory queryBuilderFactory = new QueryBuilderFactory();
    queryBuilderFactory.setCondidtionBuilderFactory(cbf);
    queryBuilderFactory.setSchemaHelper(searchSchemaHelper);
    queryBuilderFactory.setSessionFactory(getSession().getSessionFactory());
    queryBuilderFactory.init();
    assetSearchQueryBuilder = queryBuilderFactory.getAssetSearchQueryBuilder();
    siteActivitySearchQueryBuilder = SiteActivitySearchWorkFactory
        .getQueryBuilder();
  }
  
  /**
   * The result list is captured by the anonymous Work and filled only while doWork runs; the same
   * list is returned once the work has finished.
   */
  private List<SiteActivity> getActivity(final SiteType siteType, final Integer distSiteId, final Collection<Long> partnerIds,
      final Integer trackSiteId, final int status, final Date fromDate, final Date toDate, 
      final List<SearchColumn> metadataSearchCriteria, final SortingInfo sortInfo)
  {
    final List<SiteActivity> activities = new LinkedList<SiteActivity>();
    // wrap the query in a hibernate work object
    Work work = new Work()
    {
      public void execute(Connection conn) throws SQLException
      {
        PreparedStatement stmnt;
        // Any type other than DISTRIBUTION takes the tracking branch; both builders receive the
        // same arguments plus the asset query builder.
        if (siteType == SiteType.DISTRIBUTION)
        {
          stmnt = siteActivitySearchQueryBuilder.prepareDistSiteStatement(conn, distSiteId, 
            partnerIds, status, fromDate, toDate, trackSiteId, metadataSearchCriteria, sortInfo,
            assetSearchQueryBuilder);
        }
        else
        {
          stmnt = siteActivitySearchQueryBuilder.prepareTrackSiteStatement(conn, distSiteId, 
            partnerIds, status, fromDate, toDate, trackSiteId, metadataSearchCriteria, sortInfo,
            assetSearchQueryBuilder);  
        }

        // The nested finally blocks close the result set before the statement, even when reading a
        // row throws.
        try
        {
          ResultSet results = stmnt.executeQuery();
          try
          {
            while (results.next())
            {
              activities.add(read(results, metadataSearchCriteria));
            }
          }
          finally
          {
            results.close();
          }
        }
        finally
        {
          stmnt.close();
        }
      }
    };

    doWork(work);

    return activities;
  }
  
  /**
   * Reads the fixed columns first and then one metadata column per ASSET criterion. The counter
   * advances only for ASSET columns, so criteria [ASSET, other, ASSET] read "t1" and "t2".
   */
  private SiteActivity read(ResultSet results, List<SearchColumn> metadataSearchCriteria) throws SQLException
  {
    SiteActivity sa = new SiteActivity();
    sa.setSiteId(results.getInt("siteid"));
    sa.setSiteName(results.getString("sitename"));
    sa.setTitleId(results.getLong("titleid"));
    sa.setStatus(results.getInt("status"));
    sa.setStatusUpdatedTime(new Date(results.getTimestamp("status_updated_time").getTime()));
    
    int i = 1;
    for (SearchColumn sc : metadataSearchCriteria)
    {
      if (sc.getFieldType() == FieldType.ASSET)
      {
        sa.addTitleMetadataField(results.getString(METADATA_COLUMN_DISP_NAME_PREFIX + i++));
      }
    }
    
    return sa;
  }
  
  /**
   * On a runtime exception it tries to cancel the running query, ignores any failure of that
   * cancel, and rethrows the original exception unchanged.
   */
  private void doWork(Work work)
  {
    Session s = getSession();

    try
    {
      s.doWork(work);
    }
    catch (RuntimeException e)
    {
      try
      {
        s.cancelQuery();
      }
      catch (Exception e2)
      {
        // ignore since we're only cancelling the query anyway
      }
      throw e;
    }
  }

  /**
   * Protected, so a subclass can supply another session; both initialize and doWork get their
   * session here.
   */
  protected Session getSession()
  {
    return HibernateContext.getContext().getCurrentSession();
  }
}
