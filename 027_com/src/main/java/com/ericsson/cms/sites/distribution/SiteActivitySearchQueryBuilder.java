/*
 * Builds the parameterized SQL for site activity searches, returning for each site and title the
 * latest status row inside a time window. This base version reads row history with flashback
 * version queries: the versions lower bound is bound first and is clamped by getOldestFromDate to
 * the earliest time the database still holds history for, and rows whose latest version is a
 * delete are dropped. The two statement builders are package-private so a subclass can replace
 * them, while the protected helpers for metadata columns, partner lists and the extra sort key are
 * shared. The metadata column aliases and the sort index must be counted the same way in both
 * places.
 */
package com.ericsson.cms.sites.distribution;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.ericsson.cms.criteria.info.SortOrder;
import com.ericsson.cms.criteria.info.SortingInfo;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.log4j.Logger;

public class SiteActivitySearchQueryBuilder {
    
    /**
     * Prefix for metadata column aliases, giving t1, t2, and so on in the SELECT and the ORDER BY.
     */
    protected static final String METADATA_COLUMN_DISP_NAME_PREFIX = "t";
    
    private static final Logger logger = Logger.getLogger(SiteActivitySearchQueryBuilder.class);
    
    // columns exposed by the outer select of the activity queries
    private static final Set<String> SORTABLE_COLUMNS = new HashSet<String>(Arrays.asList(
            "rownumber", "siteid", "sitename", "titleid", "status", "status_updated_time"));
     
    
    /**
     * Fetched again for every search, as the flashback window moves forward.
     */
    private Date minFlashbackTime; // cache
    
    PreparedStatement prepareDistSiteStatement(Connection conn, Integer distSiteId, Collection<Long> partnerIds,
            int status, Date fromDate, Date toDate, Integer trackSiteId, List<SearchColumn> columns,
            SortingInfo sortInfo, AssetSearchQueryBuilder assetSearchQueryBuilder) throws SQLException {
        
        StringBuilder sb = new StringBuilder(1000);
        sb.append("SELECT * FROM (")
          .append("SELECT row_number() over (PARTITION BY dst.siteid, dst.titleid ORDER BY dst.status_updated_time desc) AS rownumber, ")
          .append("versions_operation, dst.siteid, s.name AS sitename, dst.titleid, dst.status, dst.status_updated_time ");
        
        addMetadataColumnsInSelect(assetSearchQueryBuilder, columns, sb);
        
        // in dist site case, only search for sites tagged distributed
        sb.append(" FROM SITES_DISTSITETITLE VERSIONS BETWEEN TIMESTAMP ? AND maxvalue dst ")
          .append("JOIN PMM_TITLE T ON (t.id_ = dst.titleid) ")
          .append("JOIN MDM_METADATA mdm ON (extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId') = t.mdmdocid) ")
          .append("JOIN SITES_SITE s ON (s.id_ = dst.siteid) " );        
        
        // In distribution site search, if track site is only specified we need to check it against the child of distribution site
        if (distSiteId == null && trackSiteId != null){
            sb.append("JOIN SITES_SITELINK sl ON (sl.parent = s.id_) ");
        }
        
        sb.append("WHERE TITLESTATUSID <> 5 AND dst.STATUS_UPDATED_TIME BETWEEN ? AND ? ");
        
        // In distribution site search, if track site is only specified we need to check it against the child of distribution site
        if (distSiteId == null && trackSiteId != null){
            sb.append("AND sl.child = ? ");
        }

        if (distSiteId != null){
            sb.append("AND dst.siteid = ? ");
        }
        
        appendPartners(partnerIds.size(), sb);

        // NVL turns a missing versions_operation into a value that is not 'D', so only rows whose
        // latest version is a delete are dropped.
        sb.append(") WHERE rownumber = 1 and NVL(versions_operation, 'MH') <> 'D' and status = ? ");
        
        sb.append("ORDER BY siteid ");
        
        addOrderByClause(sortInfo, columns, sb);
       
        String sql = sb.toString();
        logger.debug("sql: " + sql);
        PreparedStatement statement = conn.prepareStatement(sql);
        
        int bindVarIndex = 1;
        
        // Determine the oldest time flashback is available
        Date versionsFromDate = getOldestFromDate(conn, fromDate);
        statement.setTimestamp(bindVarIndex++, new Timestamp(versionsFromDate.getTime()));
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
    
    /**
     * Clears the cache first, so the earliest flashback time is queried again on every statement.
     * For example, if history starts at 10:00:01 and fromDate is 09:00, the versions bound becomes
     * 10:00:01 and the change is logged; a fromDate of 11:00 is used as given.
     */
    private Date getOldestFromDate(Connection conn, Date fromDate) throws SQLException {
        minFlashbackTime = null;
        Date oldestFromDate = getMinFlashbackTime(conn);
        if (fromDate.before(oldestFromDate)){
            logger.debug("From date [" + fromDate + "] is earlier than the earliest time flash back is available [" + minFlashbackTime
                    + "]. Changed to query only in the available time.");
        }else {
            oldestFromDate = fromDate;
        }
        return oldestFromDate;
    }

    PreparedStatement prepareTrackSiteStatement(Connection conn, Integer distSiteId, Collection<Long> partnerIds,
            int status, Date fromDate, Date toDate, Integer trackSiteId, List<SearchColumn> columns,
            SortingInfo sortInfo, AssetSearchQueryBuilder assetSearchQueryBuilder) throws SQLException {
        
        StringBuilder sb = new StringBuilder(1000);
        sb.append("SELECT * FROM (")
          .append("SELECT row_number() over (PARTITION BY tst.siteid, tst.titleid ORDER BY tst.status_updated_time desc) AS rownumber, ")
          .append("versions_operation, tst.siteid, s.name AS sitename, tst.titleid, tst.status, tst.status_updated_time ");
        
        addMetadataColumnsInSelect(assetSearchQueryBuilder, columns, sb);
        
        // Same versions clause as the distribution query, with its timestamp bound first.
        sb.append(" FROM SITES_TRACKSITETITLE VERSIONS BETWEEN TIMESTAMP ? AND maxvalue tst ")
          .append("JOIN PMM_TITLE T ON (t.id_ = tst.titleid) ")
          .append("JOIN MDM_METADATA mdm ON (extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId') = t.mdmdocid) ")
          .append("JOIN SITES_SITE s ON (s.id_ = tst.siteid) " );
        
        // The distribution table is joined only when a distribution site is given, so track rows
        // can be limited to titles distributed to that site.
        if (distSiteId != null){
            sb.append("JOIN SITES_DISTSITETITLE dst ON (dst.titleid = tst.titleid) ");
        }
        
        sb.append("WHERE TITLESTATUSID <> 5 AND tst.STATUS_UPDATED_TIME BETWEEN ? AND ? ");
        
        if (distSiteId != null){
            sb.append("AND dst.siteid = ? ");
        }

        if(trackSiteId != null) {
            sb.append("AND tst.siteid = ? ");
        }
        
        appendPartners(partnerIds.size(), sb);
        
        // NVL keeps rows with no versions_operation, as in the dist site query; only rows
        // explicitly marked deleted are dropped.
        sb.append(") WHERE rownumber = 1 and NVL(versions_operation, 'MH') <> 'D' and status = ? ");
        
        sb.append("ORDER BY siteid ");
        
        addOrderByClause(sortInfo, columns, sb);
       
        String sql = sb.toString();
        logger.debug("sql: " + sql);
        PreparedStatement statement = conn.prepareStatement(sql);
        
        int bindVarIndex = 1;
        
        // Determine the oldest time flashback is available
        Date versionsFromDate = getOldestFromDate(conn, fromDate);
        statement.setTimestamp(bindVarIndex++, new Timestamp(versionsFromDate.getTime()));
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
    
        
    /**
     * The counter only advances for ASSET columns; for example, columns [ASSET a, other, ASSET b]
     * give aliases t1 and t2, and addOrderByClause counts the same way.
     */
    protected void addMetadataColumnsInSelect(AssetSearchQueryBuilder assetSearchQueryBuilder, List<SearchColumn> columns, StringBuilder sb){
        int i = 1;
        for (SearchColumn sc : columns){
            if (sc.getFieldType() == FieldType.ASSET){
                sb.append(", ").append(assetSearchQueryBuilder.getExtractValue(sc.getSectionType(), sc.getFieldName()))
                     .append(" AS " + METADATA_COLUMN_DISP_NAME_PREFIX + (i++));
            }
        }
    }
    
    /**
     * Writes one placeholder per partner; a count of 3 gives " AND T.Partner_Id in (?, ?, ?)", and
     * zero adds nothing, so an empty collection means no partner filter.
     */
    protected void appendPartners(int partnerIdsCount, StringBuilder sb) {
        if(partnerIdsCount > 0) {
            sb.append(" AND T.Partner_Id in (?");
            for (int i = 1; i < partnerIdsCount; i++) {
                sb.append(", ?");
            }
            sb.append(")");
        }
    }
    
    /**
     * Adds a second sort key after "ORDER BY siteid", so results always group by site first; a
     * null sortInfo adds nothing.
     */
    protected void addOrderByClause(SortingInfo sortInfo, List<SearchColumn> columns, StringBuilder sb){
        if (sortInfo != null){
            sb.append(", ");                   
            if (sortInfo.getFieldType() == FieldType.ASSET){
                // sort by selected column, with naming scheme - tXX, corresponding to the column index: t1, t2, ...
                int matchingIndex = -1;
                int i = 1;
                for (SearchColumn sc : columns){
                    if (sc.getFieldType() != FieldType.ASSET){
                        continue;
                    }
                    // Matches on section type and field name, treating two null names as equal,
                    // and skips non-ASSET columns without advancing i, just as the select aliasing
                    // does.
                    if (sc.getSectionType() == sortInfo.getAssetType()
                            && (sc.getFieldName() == null ? sortInfo.getSortItemName() == null
                                    : sc.getFieldName().equals(sortInfo.getSortItemName()))){
                        matchingIndex = i;
                        break;
                    }
                    i++;
                }
                // Sorting by a metadata field that is not among the selected columns fails with an
                // unchecked exception rather than producing invalid SQL.
                if (matchingIndex == -1)
                    throw new RuntimeException("Cannot sort by the metadata field: ["
                            + sortInfo.getAssetType() + " | " + sortInfo.getSortItemName() + "]"
                            + " as it is not selected");
                
                sb.append(METADATA_COLUMN_DISP_NAME_PREFIX + matchingIndex);
            }else{
                String sortItemName = sortInfo.getSortItemName();
                // The name is trimmed and lower-cased only for the allow list check; the trimmed
                // name is appended in its original case, and unknown or null names throw.
                if (sortItemName == null
                        || !SORTABLE_COLUMNS.contains(sortItemName.trim().toLowerCase(Locale.ENGLISH))) {
                    throw new RuntimeException("Cannot sort by the field: [" + sortItemName + "]");
                }
                sb.append(sortItemName.trim());
            }
            // Any order other than DESCENDING uses the database's default ascending order.
            if (sortInfo.getOrder() == SortOrder.DESCENDING){
                sb.append(" DESC");
            }
        }
    }
    
    /**
     * Return the min time point that Flashback Query is available.
     */
    private Date getMinFlashbackTime(Connection conn) throws SQLException {
        if (minFlashbackTime == null) {
            // Asks the database for the earliest recorded time in its SCN to time mapping, which
            // marks how far back version history reaches.
            PreparedStatement statement = conn.prepareStatement("select min(TIME_DP) from SMON_SCN_TIME");
            ResultSet rs = null;
            try {
                rs = statement.executeQuery();
                Timestamp minFlashbackTimeSQL = new Timestamp(0);
                while (rs.next()) {
                    minFlashbackTimeSQL = rs.getTimestamp(1);
                }
                // add 1 second
                minFlashbackTime = new Date(minFlashbackTimeSQL.getTime() + 1000);
            } finally {
                // Nested finally blocks close the statement even when closing the result set
                // throws.
                try {
                    if (rs != null) {
                        rs.close();
                    }
                } finally {
                    statement.close();
                }
            }
        }
        return minFlashbackTime;
    }
}
