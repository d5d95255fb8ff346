package com.ericsson.cms.upgrade;

import com.ericsson.cms.upgrade.utils.DBUtils;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * 
 * SiteMetadataFormatUpdater updates the site metadata format from CableLabsVOD1.1 to CL1_1.
 * 
 */
public class SiteMetadataFormatUpdater {
    protected static final Logger logger = Logger.getLogger(SiteMetadataFormatUpdater.class);

    /**
     * Sites already set to 'CL1_1' do not match the where clause, so rerunning the update changes
     * zero rows.
     */
    protected static final String SQL_UPDATE_SITE_METADATA_FORMAT = "update sites_site set metadata_format = 'CL1_1' where metadata_format = 'CableLabsVOD1.1'"; 

    /**
     * Main method.
     *
     * @param args Optional Database connection arguments
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        logger.info("In SiteMetadataFormatUpdater.main()...");
        SiteMetadataFormatUpdater smfUpdater = new SiteMetadataFormatUpdater();
        smfUpdater.updateSiteMetadataFormat(args);
    }

    /**
     * Update Site Metadata Format for any sites being upgraded from CableLabsVOD 1.1 to CableLabs 1.1
     * which changes the Site Metadata Format from 'CableLabsVOD1.1' to 'CL1_1'.
     * 
     * @param args Optional Database connection arguments
     * @throws Exception
     */
    public void updateSiteMetadataFormat(String[] args) throws Exception {
        Connection conn = null;
        Statement stmt = null;
        
        try {
            conn = DBUtils.getDBConnection(args);
            stmt = conn.createStatement();
            String updateSQL = SQL_UPDATE_SITE_METADATA_FORMAT;
            logger.info("updateSQL = " + updateSQL);
            int updateCount = stmt.executeUpdate(updateSQL);
            // A count of zero is logged as normal, not as a warning, because no site may use the
            // old format.
            logger.info("Metadata Format changed to CL1_1 from CableLabsVOD1.1 for "+updateCount+" sites...");
        } catch(Exception e) {
            logger.error("Exception occurred while updating Metadata Format for sites", e);
            if(conn != null) {
                try {
                    // A failed rollback is only logged so that the exception caught above is still
                    // the one rethrown.
                    conn.rollback();
                } catch(Exception e1) {
                    logger.error("Exception rolling back any Site Metadata Formats already updated.", e1);
                }
            }
            throw e;
        } finally {
            // Each close has its own try block so a statement close failure does not leave the
            // connection open.
            try {
                if(stmt != null) {
                    stmt.close();
                }
            } catch(Exception e) {
                logger.error("Exception occurred while closing database statement after update Metadata Format", e);
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(Exception e) {
                logger.error("Exception occurred while closing database connection after update Metadata Format", e);
            }
        }
    }
}
