/*
 * Reads every distribution and tracking status row for one title through a single JDBC query run
 * inside Hibernate doWork. The rows are gathered into a SiteStatusCollection, which callers fetch
 * with getStatuses after the work has executed. Stored integer status codes are turned into enum
 * constant names by their position.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.TrackingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.hibernate.jdbc.Work;

/**
 * Get distribution and tracking site title statuses for a title.
 **/
public class GetSiteTitleStatusesWork implements Work {
    private long siteTitleId;
    /**
     * Created empty in the constructor and filled by execute. Read before execute has run, it is
     * still empty.
     */
    private SiteStatusCollection statuses;

    public GetSiteTitleStatusesWork(long siteTitleId) {
        this.siteTitleId = siteTitleId;
        statuses = new SiteStatusCollection();
    }

    public SiteStatusCollection getStatuses() {
        return statuses;
    }

    public void execute(Connection connection) throws SQLException {
        PreparedStatement st = null;
        ResultSet rs = null;

        // The union tags each row with 'D' or 'T' so one pass can tell the tables apart. Tracking
        // rows select a constant 0 so both halves have the same five columns.
        String sql =
            "select 'D', siteid, status, status_updated_time, status_detail " +
                "from sites_distsitetitle where titleid = ? " +
                "union all " +
                "select 'T', siteid, status, status_updated_time, 0 " +
                "from sites_tracksitetitle where titleid = ?";

        try {
            st = connection.prepareStatement(sql);
            st.setLong(1, siteTitleId);
            // Both halves filter on the same title id, so it is bound to both placeholders.
            st.setLong(2, siteTitleId);
            rs = st.executeQuery();

            // The enum arrays are fetched once, outside the loop. A status code is used as an
            // index into them, e.g. code 2 maps to the name of the third constant.
            DistributionStatus[] distStatuses = DistributionStatus.values();
            TrackingStatus[] trackingStatuses = TrackingStatus.values();

            while (rs.next()) {
                String type = rs.getString(1);
                int siteId = rs.getInt(2);
                int statusId = rs.getInt(3);
                Date statusUpdatedTime =
                    new Date(rs.getTimestamp(4).getTime());

                String status = "NONE";

                if ("D".equals(type)) {
                    // Codes outside 0 to length-1 are skipped, so such a row adds nothing to the
                    // collection.
                    if (statusId >= 0 && statusId < distStatuses.length) {
                        status = distStatuses[statusId].name();
                        int statusDetail = rs.getInt(5);
                        statuses.setDistributionStatus(siteId, status, statusUpdatedTime,
                            statusDetail);
                    }
                } else if ("T".equals(type)) {
                    if (statusId >= 0 && statusId < trackingStatuses.length) {
                        status = trackingStatuses[statusId].name();
                        statuses.addTrackingSiteStatus(siteId, status, statusUpdatedTime);
                    }
                }
            }
        } catch (SQLException ex) {
            throw ex;

        } finally {
            // Close errors are swallowed so they cannot replace a query exception, and the result
            // set is closed before its statement. The connection is not closed here, since doWork
            // lends it from the session.
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
            }

            try {
                if (st != null) {
                    st.close();
                }
            } catch (Exception ex) {
            }
        }
    }
}
