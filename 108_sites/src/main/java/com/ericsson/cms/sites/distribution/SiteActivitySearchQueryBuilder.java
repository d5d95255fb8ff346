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
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Builds SQL query to be issued to the database based on the search criteria, selected title columns, sorting column and the
 * sites type.
 * 
 */
public class SiteActivitySearchQueryBuilder {

    /**
     * Prefix for the select aliases of ASSET columns (t1, t2, ...). SitesActivityService.read
     * keeps its own copy and fetches results by these aliases, so both must stay equal.
     */
    protected static final String METADATA_COLUMN_DISP_NAME_PREFIX = "t";

    private static final Logger logger = Logger.getLogger(SiteActivitySearchQueryBuilder.class);

    // sort item names are appended to the ORDER BY clause as plain column identifiers
    private static final Pattern SORT_ITEM_NAME_PATTERN = Pattern.compile("[A-Za-z_][A-Za-z0-9_$.]*");

    /**
     * The earliest flashback time read for the current search; it is read again for every search,
     * as the flashback window moves forward.
     */
    private Date minFlashbackTime;

    /**
     * Builds the query to search by site activities of DISTRIBUTION site type
     * 
     * @param conn
     *            - database connection
     * @param distSiteId
     *            - id of the distribution site looking for activity
     * @param partnerIds
     *            - list of partner ids
     * @param status
     *            - the status DistributionStatus the target titles must have
     * @param fromDate
     *            - the from date
     * @param toDate
     *            - the to date
     * @param trackSiteId
     *            - id of the tracking site
     * @param columns
     *            - the title columns
     * @param sortInfo
     *            - the sort information
     * @param assetSearchQueryBuilder
     *            - the asset search query builder
     * @return the prepared statement containing prepared SQL query
     * @throws SQLException if exception during query preparation happened
     */
    PreparedStatement prepareDistSiteStatement(Connection conn, Integer distSiteId, Collection<Long> partnerIds, int status,
            Date fromDate, Date toDate, Integer trackSiteId, List<SearchColumn> columns, SortingInfo sortInfo,
            AssetSearchQueryBuilder assetSearchQueryBuilder) throws SQLException {
        StringBuilder sb = new StringBuilder(1000);
        // The row_number over (site, title), newest status_updated_time first, keeps only the
        // latest version of each site/title pair. The outer "rownumber = 1" filter depends on
        // this.
        sb.append("SELECT * FROM (")
                .append("SELECT row_number() over (PARTITION BY dst.siteid, dst.titleid ORDER BY dst.status_updated_time desc) AS rownumber, ")
                .append("versions_operation, dst.siteid, s.name AS sitename, dst.titleid, dst.status, dst.status_updated_time ");

        // Must run before FROM is appended, because the metadata columns belong to the inner
        // SELECT list.
        addMetadataColumnsInSelect(assetSearchQueryBuilder, columns, sb);

        // This placeholder is the first bind variable. It takes the clamped versions start from
        // getOldestFromDate, not fromDate.
        sb.append(" FROM SITES_DISTSITETITLE VERSIONS BETWEEN TIMESTAMP ? AND maxvalue dst ")
                // join with Title
                .append("JOIN PMM_TITLE T ON (t.id_ = dst.titleid) ")
                // join with MDM_METADATA to have access to XML values
                .append("JOIN MDM_METADATA mdm ON (extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId') = t.mdmdocid) ")
                .append("JOIN SITES_SITE s ON (s.id_ = dst.siteid) ");

        // need to join with site link
        if (distSiteId == null && trackSiteId != null) {
            // The site link join is added only when no distribution site is given. Its placeholder
            // is bound under the same condition below.
            sb.append("JOIN SITES_SITELINK sl ON (sl.parent = s.id_) ");
        }
        sb.append("WHERE TITLESTATUSID <> 5 AND dst.STATUS_UPDATED_TIME BETWEEN ? AND ? ");
        // if no distribution site specified then use tracking site by extracting linked distribution sites ids
        if (distSiteId == null && trackSiteId != null) {
            sb.append("AND sl.child = ? ");
        }
        // add target distribution site if needed
        if (distSiteId != null) {
            sb.append("AND dst.siteid = ? ");
        }
        // add partner ids if any were specified
        appendPartners(partnerIds.size(), sb);

        // A null versions_operation is coalesced to a non-'D' value, so such rows survive. Rows
        // whose latest version is a delete are dropped. status is the last placeholder.
        sb.append(") WHERE rownumber = 1 and COALESCE(versions_operation, 'MH') <> 'D' and status = ? ");
        // add order by clause
        sb.append("ORDER BY siteid ");
        // siteid is always the primary sort. Any user sort is appended after it as a secondary
        // key.
        addOrderByClause(sortInfo, columns, sb);

        String sql = sb.toString();
        logger.debug(new StringBuilder("sql: ").append(sql).toString());

        PreparedStatement statement = conn.prepareStatement(sql);
        // Binding must follow placeholder order: versions start, from, to, optional site id,
        // partners, status. Changing the SQL order without changing this breaks the binding.
        int bindVarIndex = 1;
        // bind variables
        Date versionsFromDate = getOldestFromDate(conn, fromDate);
        statement.setTimestamp(bindVarIndex++, new Timestamp(versionsFromDate.getTime()));
        statement.setTimestamp(bindVarIndex++, new Timestamp(fromDate.getTime()));
        statement.setTimestamp(bindVarIndex++, new Timestamp(toDate.getTime()));
        if (distSiteId == null && trackSiteId != null) {
            statement.setInt(bindVarIndex++, trackSiteId);
        }
        if (distSiteId != null) {
            statement.setInt(bindVarIndex++, distSiteId.intValue());
        }
        // partnerIds must not be null. An empty collection binds nothing, matching appendPartners
        // adding no IN clause.
        for (Long partnerId : partnerIds) {
            statement.setLong(bindVarIndex++, partnerId);
        }
        statement.setInt(bindVarIndex++, status);
        return statement;
    }

    /**
     * Flashback Version Query is used to generate the historic results of the database table, and flashback cannot access data
     * older than the earliest flashback time. If the from date is earlier than that time, the earliest flashback time is returned
     * instead.
     * 
     * @param conn
     * @param fromDate
     * @return
     * @throws SQLException
     */
    private Date getOldestFromDate(Connection conn, Date fromDate) throws SQLException {
        // Returns the later of fromDate and the earliest flashback time. For example, if fromDate
        // is three days ago and flashback reaches back two days, versions are read from two days
        // ago.
        minFlashbackTime = null;
        Date oldestFromDate = getMinFlashbackTime(conn);

        if (fromDate.before(oldestFromDate)) {
            // minFlashbackTime was set by getMinFlashbackTime above, so it equals oldestFromDate
            // here.
            logger.debug("From date [" + fromDate + "] is earlier than the earliest time flash back is available ["
                    + this.minFlashbackTime + "]. Changed to query only in the available time.");
        } else {
            oldestFromDate = fromDate;
        }

        return oldestFromDate;
    }

    /**
     * Builds the query to search by site activities of TRACKING site type
     * 
     * @param conn
     *            - database connection
     * @param distSiteId
     *            - id of the distribution site
     * @param partnerIds
     *            - list of partner ids
     * @param status
     *            the status TrackingStatus the target titles must have
     * @param fromDate
     *            - the from date
     * @param toDate
     *            - the to date
     * @param trackSiteId
     *            - id of the tracking site looking for activity
     * @param columns
     *            - the title columns
     * @param sortInfo
     *            - the sort information
     * @param assetSearchQueryBuilder
     *            - the asset search query builder
     * @return the prepared statement containing prepared SQL query
     * @throws SQLException if exception during query preparation occurred
     */
    PreparedStatement prepareTrackSiteStatement(Connection conn, Integer distSiteId, Collection<Long> partnerIds, int status,
            Date fromDate, Date toDate, Integer trackSiteId, List<SearchColumn> columns, SortingInfo sortInfo,
            AssetSearchQueryBuilder assetSearchQueryBuilder) throws SQLException {
        StringBuilder sb = new StringBuilder(1000);
        sb.append("SELECT * FROM (")
                .append("SELECT row_number() over (PARTITION BY tst.siteid, tst.titleid ORDER BY tst.status_updated_time desc) AS rownumber, ")
                .append("versions_operation, tst.siteid, s.name AS sitename, tst.titleid, tst.status, tst.status_updated_time ");

        addMetadataColumnsInSelect(assetSearchQueryBuilder, columns, sb);

        sb.append(" FROM SITES_TRACKSITETITLE VERSIONS BETWEEN TIMESTAMP ? AND maxvalue tst ")
                // join with Title
                .append("JOIN PMM_TITLE T ON (t.id_ = tst.titleid) ")
                // join with MDM_METADATA to have access to XML values
                .append("JOIN MDM_METADATA mdm ON (extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId') = t.mdmdocid) ")
                .append("JOIN SITES_SITE s ON (s.id_ = tst.siteid) ");

        // need to join to access the distribution site
        if (distSiteId != null) {
            // The distribution title join is added only with a distribution site filter. Its
            // placeholder is bound under the same condition.
            sb.append("JOIN SITES_DISTSITETITLE dst ON (dst.titleid = tst.titleid) ");
        }
        sb.append("WHERE TITLESTATUSID <> 5 AND tst.STATUS_UPDATED_TIME BETWEEN ? AND ? ");

        // add target distribution site if needed
        if (distSiteId != null) {
            sb.append("AND dst.siteid = ? ");
        }
        // add tracking site if needed
        if (trackSiteId != null) {
            sb.append("AND tst.siteid = ? ");
        }
        // add partner ids if any were specified
        appendPartners(partnerIds.size(), sb);

        // As in the dist site query, a null versions_operation is coalesced so such rows survive.
        sb.append(") WHERE rownumber = 1 and COALESCE(versions_operation, 'MH') <> 'D' and status = ? ");

        // add order by clause
        sb.append("ORDER BY siteid ");
        addOrderByClause(sortInfo, columns, sb);

        String sql = sb.toString();
        logger.debug(new StringBuilder("sql: ").append(sql).toString());

        PreparedStatement statement = conn.prepareStatement(sql);
        int bindVarIndex = 1;
        // bind variable
        Date versionsFromDate = getOldestFromDate(conn, fromDate);
        statement.setTimestamp(bindVarIndex++, new Timestamp(versionsFromDate.getTime()));
        statement.setTimestamp(bindVarIndex++, new Timestamp(fromDate.getTime()));
        statement.setTimestamp(bindVarIndex++, new Timestamp(toDate.getTime()));
        // Order mirrors the SQL: distribution site, then tracking site, then partners, then
        // status.
        if (distSiteId != null) {
            statement.setInt(bindVarIndex++, distSiteId.intValue());
        }
        if (trackSiteId != null) {
            statement.setInt(bindVarIndex++, trackSiteId.intValue());
        }
        for (Long partnerId : partnerIds) {
            statement.setLong(bindVarIndex++, partnerId);
        }
        statement.setInt(bindVarIndex++, status);
        return statement;
    }

    /**
     * Adds to query builder metadata fields selected by the user
     * 
     * @param assetSearchQueryBuilder
     *            - the asset search query builder
     * @param columns List of selected columns
     * @param sb the query builder
     */
    protected void addMetadataColumnsInSelect(AssetSearchQueryBuilder assetSearchQueryBuilder, List<SearchColumn> columns,
            StringBuilder sb) {
        // i counts only ASSET columns, so aliases are dense. addOrderByClause and
        // SitesActivityService.read count the same way and must stay in step.
        int i = 1;
        for (SearchColumn sc : columns) {
            if (sc.getFieldType() == FieldType.ASSET) {
                sb.append(", ").append(assetSearchQueryBuilder.getExtractValue(sc.getSectionType(), sc.getFieldName()))
                        .append(" AS " + METADATA_COLUMN_DISP_NAME_PREFIX + i++);
            }
        }
    }

    /**
     * Appends partner conditions to query
     * 
     * @param partnerIdsCount
     *            count of partner ids
     * @param sb
     *            the query builder
     */
    protected void appendPartners(int partnerIdsCount, StringBuilder sb) {
        // A count of 0 adds nothing. A count of 3 adds " AND T.Partner_Id in (?, ?, ?)", one
        // placeholder per partner bound later.
        if (partnerIdsCount > 0) {
            sb.append(" AND T.Partner_Id in (?");
            for (int i = 1; i < partnerIdsCount; i++) {
                sb.append(", ?");
            }
            sb.append(")");
        }
    }

    /**
     * Adds an order by clause for the selected sorting column to the query builder specified.
     * 
     * @param sortInfo
     *            - the sort information
     * @param columns
     *            - the target columns
     * @param sb
     *            - the query builder
     */
    protected void addOrderByClause(SortingInfo sortInfo, List<SearchColumn> columns, StringBuilder sb) {
        // A null sortInfo leaves only "ORDER BY siteid". Otherwise ", " continues that clause.
        if (sortInfo != null) {
            sb.append(", ");
            // we can sort by the metadata field only if it exists in the query
            if (sortInfo.getFieldType() == FieldType.ASSET) {
                // -1 means not found. ii follows the alias numbering of
                // addMetadataColumnsInSelect. For example, with columns [ASSET a, non-asset, ASSET
                // b], sorting by b gives t2.
                int i = -1;
                int ii = 1;
                for (SearchColumn sc : columns) {
                    if (sc.getFieldType() == FieldType.ASSET) {
                        if (sc.getSectionType() == sortInfo.getAssetType()
                                && Objects.equals(sc.getFieldName(), sortInfo.getSortItemName())) {
                            i = ii;
                            break;
                        }
                        ii++;
                    }
                }
                // Sorting by a metadata field needs its alias in the SELECT list, so an unselected
                // field is rejected.
                if (i == -1) {
                    throw new RuntimeException("Cannot sort by the metadata field: ["
                            + sortInfo.getAssetType() + " | "
                            + sortInfo.getSortItemName()
                            + "] as it is not selected");
                }
                sb.append(METADATA_COLUMN_DISP_NAME_PREFIX + i);
            } else {
                String sortItemName = sortInfo.getSortItemName();
                // The name is appended as raw SQL rather than bound, so it must look like a plain
                // identifier.
                if (sortItemName != null && !SORT_ITEM_NAME_PATTERN.matcher(sortItemName).matches()) {
                    throw new RuntimeException("Cannot sort by the field: [" + sortItemName + "] as it is not a valid column name");
                }
                sb.append(sortItemName);
            }
            // Any order other than DESCENDING uses the database's default ascending sort.
            if (sortInfo.getOrder() == SortOrder.DESCENDING) {
                sb.append(" DESC");
            }
        }
    }

    /**
     * Queries DB to get the earliest possible flashback time available. This will be cached for the current search after the
     * success. It can be used to query flashback table.
     * 
     * @param conn
     *            DB connection.
     * @return {@link Date}.
     * @throws SQLException if SQL query failed.
     */
    private Date getMinFlashbackTime(Connection conn) throws SQLException {
        // Cached only after a successful query. If the query throws, the field stays null and the
        // next call queries again.
        if (minFlashbackTime == null) {
            PreparedStatement statement = conn.prepareStatement("select min(TIME_DP) from SMON_SCN_TIME");
            try {
                ResultSet rs = statement.executeQuery();
                // Epoch is kept only if the query returns no row.
                Timestamp minFlashbackTimeSQL = new Timestamp(0l);
                while (rs.next()) {
                    minFlashbackTimeSQL = rs.getTimestamp(1);
                }
                // For example, an earliest TIME_DP of 12:00:00 becomes 12:00:01.
                minFlashbackTime = new Date(minFlashbackTimeSQL.getTime() + 1000l); // one second past the earliest available time
            } finally {
                // closing the statement closes its result set too
                statement.close();
            }
        }

        return minFlashbackTime;
    }
}
