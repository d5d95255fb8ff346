/*
 * Renames the 'Jobs' row in cms_module to 'Scheduler', with display name 'Job Scheduler', using
 * one SQL update that runs either from main or through a direct call to renameJobsModule. The
 * connection comes from DBUtils, built from the optional command-line arguments. The update count
 * is logged, with a warning unless exactly one row changed. On failure a rollback is attempted and
 * the exception is rethrown. The statement and connection are closed in finally.
 */
package com.ericsson.cms.upgrade;

import com.ericsson.cms.upgrade.utils.DBUtils;

import java.sql.Connection;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * 
 * PermissionsManager manages Permissions upgrade tasks.
 * 
 */
public class PermissionsManager {
    protected static final Logger logger = Logger.getLogger(PermissionsManager.class);
    
    /**
     * The update only matches modulename 'Jobs', so a rerun after a successful rename updates 0
     * rows and takes the warning branch.
     */
    protected static final String SQL_UPDATE_RENAME_JOBS_MODULE = "update cms_module set modulename = 'Scheduler', displayname = 'Job Scheduler' where modulename = 'Jobs'";

    /**
     * Main method.
     *
     * @param args Optional Database connection arguments
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        logger.info("In PermissionsManager.main()...");
        PermissionsManager permissionsManager = new PermissionsManager();
        permissionsManager.renameJobsModule(args);
    }

    /**
     * Rename Jobs Module to Scheduler
     * 
     * @param args Optional Database connection arguments
     * @throws Exception
     */
    public void renameJobsModule(String[] args) throws Exception {
        Connection conn = null;
        Statement stmt = null;
        
        try {
            conn = DBUtils.getDBConnection(args);
            stmt = conn.createStatement();
            String updateSQL = SQL_UPDATE_RENAME_JOBS_MODULE;
            logger.info("updateSQL = " + updateSQL);
            int updateCount = stmt.executeUpdate(updateSQL);
            logger.info("renameJobsModule updateCount = "+updateCount);
            // Zero rows means no 'Jobs' module exists, for example because it was already renamed.
            // More than one means several rows shared that name and all of them were renamed.
            if(updateCount < 1) {
                logger.warn("No 'Jobs' modules were renamed to 'Scheduler'.");
            } else if(updateCount == 1) {
                logger.info("'Jobs' module renamed to 'Scheduler'.");
            } else {
                logger.warn(updateCount + " 'Jobs' modules renamed to 'Scheduler'! Only 1 'Jobs' module should have been renamed...");
            }
        } catch(Exception e) {
            logger.error("Exception occurred while renaming 'Jobs' module to 'Scheduler'", e);
            if(conn != null) {
                try {
                    conn.rollback();
                } catch(Exception e1) {
                    logger.error("Exception rolling back renaming 'Jobs' module", e1);
                }
            }
            // The exception is rethrown after the rollback attempt, so main also ends with the
            // exception.
            throw e;
        } finally {
            // Each close has its own try, so a failing statement close still lets the connection
            // close.
            try {
                if(stmt != null) {
                    stmt.close();
                }
            } catch(Exception e) {
                logger.error("Exception occurred while closing database statement after renaming 'Jobs' module", e);
            }
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(Exception e) {
                logger.error("Exception occurred while closing database connection after renaming 'Jobs' module", e);
            }
        }
    }
}
