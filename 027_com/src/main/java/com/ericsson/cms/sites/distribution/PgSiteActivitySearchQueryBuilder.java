/*
 * Builds the site activity search statements against current table rows rather than a versions
 * history. For the distribution site and track site tables it ranks each site and title pair's
 * rows by status time, keeps the newest, and then filters by status, so a title is matched only
 * when its latest status equals the one asked for. The SQL is assembled in the same order as the
 * bind calls that follow, and the shared helpers from the parent add metadata columns, the partner
 * IN list and the extra sort key. The caller owns the returned PreparedStatement and must close
 * it.
 */
package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Overrides both statement builders but keeps the parent's helpers, so metadata aliases and sort
 * handling stay the same as in the parent.
 */
public class PgSiteActivitySearchQueryBuilder extends SiteActivitySearchQueryBuilder { 

    private static final Logger logger = Logger.getLogger(PgSiteActivitySearchQueryBuilder.class);
    
    @Override
    PreparedStatement prepareDistSiteStatement(Connection conn, Integer distSiteId, Collection<Long> partnerIds,
            int status, Date fromDate, Date toDate, Integer trackSiteId, List<SearchColumn> columns,
            SortingInfo sortInfo, AssetSearchQueryBuilder assetSearchQueryBuilder) throws SQLException {
        
        StringBuilder sb = new StringBuilder(1000);
        // row_number numbers each site and title pair's rows from newest to oldest, and the outer
        // "rownumber = 1" keeps only the newest row of each pair.
        sb.append("SELECT * FROM (")
          .append("SELECT row_number() over (PARTITION BY dst.siteid, dst.titleid ORDER BY dst.status_updated_time desc) AS rownumber, ")
          .append("dst.siteid, s.name AS sitename, dst.titleid, dst.status, dst.status_updated_time ");
        
        // Extra selected metadata columns are added as t1, t2, and so on, which addOrderByClause
        // depends on.
        addMetadataColumnsInSelect(assetSearchQueryBuilder, columns, sb);
        
        // in dist site case, only search for sites tagged distributed
        sb.append(" FROM SITES_DISTSITETITLE dst ")
          .append("JOIN PMM_TITLE T ON (t.id_ = dst.titleid) ")
          .append("JOIN MDM_METADATA mdm ON (mdm.document_id = t.mdmdocid) ")
          .append("JOIN SITES_SITE s ON (s.id_ = dst.siteid) " );        
        
        // In distribution site search, if track site is only specified we need to check it against the child of distribution site
        if (distSiteId == null && trackSiteId != null){
            // Joining the site links lets a track site id be matched as a child of the
            // distribution site; when distSiteId is given, trackSiteId is ignored in this query.
            sb.append("JOIN SITES_SITELINK sl ON (sl.parent = s.id_) ");
        }
        
        // Both time bounds are inclusive, and the time filter is applied before ranking, so
        // "latest" means latest within the window.
        sb.append("WHERE TITLESTATUSID <> 5 AND dst.STATUS_UPDATED_TIME BETWEEN ? AND ? ");
        
        // In distribution site search, if track site is only specified we need to check it against the child of distribution site
        if (distSiteId == null && trackSiteId != null){
            sb.append("AND sl.child = ? ");
        }

        if (distSiteId != null){
            sb.append("AND dst.siteid = ? ");
        }
        
        // Only the number of partners shapes the SQL; the ids themselves are bound later in the
        // same iteration order.
        appendPartners(partnerIds.size(), sb);

        // The status filter sits outside the ranking, so an older matching row does not count when
        // a newer row has a different status.
        sb.append(") latest WHERE rownumber = 1 and status = ? ");
        
        sb.append("ORDER BY siteid ");
        
        addOrderByClause(sortInfo, columns, sb);
       
        String sql = sb.toString();
        logger.debug("sql: " + sql);
        PreparedStatement statement = conn.prepareStatement(sql);
        
        // Bind order must follow the placeholder order above; for example, with no dist site,
        // track site 3, partners [10, 11] and status 2, the bindings are from, to, 3, 10, 11, 2 at
        // indexes 1 to 6.
        int bindVarIndex = 1;
        statement.setTimestamp(bindVarIndex++, new Timestamp(fromDate.getTime()));
        statement.setTimestamp(bindVarIndex++, new Timestamp(toDate.getTime()));
        
        // In distribution site search, if track site is only specified we need to check it against the child of distribution site
        if(distSiteId == null && trackSiteId != null) {
            statement.setInt(bindVarIndex++, trackSiteId);
        }
        if (distSiteId != null){
            statement.setInt(bindVarIndex++, distSiteId);
        }        
        for (Long partnerId : partnerIds) {
            statement.setLong(bindVarIndex++, partnerId);
        }
        statement.setInt(bindVarIndex++, status);
        
        return statement;
    }
    
    
    @Override
    PreparedStatement prepareTrackSiteStatement(Connection conn, Integer distSiteId, Collection<Long> partnerIds,
            int status, Date fromDate, Date toDate, Integer trackSiteId, List<SearchColumn> columns,
            SortingInfo sortInfo, AssetSearchQueryBuilder assetSearchQueryBuilder) throws SQLException {
        
        StringBuilder sb = new StringBuilder(1000);
        sb.append("SELECT * FROM (")
          .append("SELECT row_number() over (PARTITION BY tst.siteid, tst.titleid ORDER BY tst.status_updated_time desc) AS rownumber, ")
          .append("tst.siteid, s.name AS sitename, tst.titleid, tst.status, tst.status_updated_time ");
        
        addMetadataColumnsInSelect(assetSearchQueryBuilder, columns, sb);
        
        sb.append(" FROM SITES_TRACKSITETITLE tst ")
          .append("JOIN PMM_TITLE T ON (t.id_ = tst.titleid) ")
          .append("JOIN MDM_METADATA mdm ON (mdm.document_id = t.mdmdocid) ")
          .append("JOIN SITES_SITE s ON (s.id_ = tst.siteid) " );
        
        // The distribution table is joined only when a distribution site is given, so that the
        // track rows can be limited to titles distributed to that site.
        if (distSiteId != null){
            sb.append("JOIN SITES_DISTSITETITLE dst ON (dst.titleid = tst.titleid)");
        }
        
        sb.append("WHERE TITLESTATUSID <> 5 AND tst.STATUS_UPDATED_TIME BETWEEN ? AND ? ");
        
        if (distSiteId != null){
            sb.append("AND dst.siteid = ? ");
        }

        // Unlike the distribution query, both site filters can apply together here.
        if(trackSiteId != null) {
            sb.append("AND tst.siteid = ? ");
        }

        appendPartners(partnerIds.size(), sb);
        
        sb.append(") latest WHERE rownumber = 1 and status = ? ");
        
        sb.append("ORDER BY siteid ");
        
        addOrderByClause(sortInfo, columns, sb);
       
        String sql = sb.toString();
        logger.debug("sql: " + sql);
        PreparedStatement statement = conn.prepareStatement(sql);
        
        // Bindings are from, to, then distSiteId and trackSiteId when present, then partners and
        // status; for example, both sites with no partners gives five bindings.
        int bindVarIndex = 1;
        statement.setTimestamp(bindVarIndex++, new Timestamp(fromDate.getTime()));
        statement.setTimestamp(bindVarIndex++, new Timestamp(toDate.getTime()));
        
        if (distSiteId != null){
            statement.setInt(bindVarIndex++, distSiteId);
        }

        if(trackSiteId != null) {
            statement.setInt(bindVarIndex++, trackSiteId);
        }           
        for (Long partnerId : partnerIds) {
            statement.setLong(bindVarIndex++, partnerId);
        }
        statement.setInt(bindVarIndex++, status);
        
        return statement;
    }

}
