package com.ericsson.cms.upgrade;

import com.ericsson.cms.sites.distribution.jaxb.DistributionTemplates;
import com.ericsson.cms.upgrade.utils.DBUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.apache.log4j.Logger;

/**
 * 
 * TemplateUpgradeDBManager manages upgrading of templates in the DB.
 * 
 */
public class TemplateUpgradeDBManager {
    protected static final Logger logger = Logger.getLogger(TemplateUpgradeDBManager.class);

    protected static final String DEFAULT_OPT_PATH = "/";
    /**
     * This path is relative, so it is resolved under the opt path, for example "/" + this path.
     */
    protected static final String DIST_TEMPLATES_XML_FILE_PATH = "opt/sysavio/cms/conf/site/dist-templates.xml";

    protected static final List<String> ANNOTATIONS_LIST = Arrays.asList("ContentProcessing", "LocalContentProcessing", "TitleListProcessing");
    protected static final String EXPRESSION_PREFIX = "@Category(\"";
    protected static final String EXPRESSION_SUFFIX = "\")";
    protected static final String ACTION_NAME_PREFIX = "annotation-";
    
    /**
     * Passing null makes DBUtils use its default connection settings.
     */
    protected static final String[] DB_CONN_ARGS = null;

    /**
     * Main method.
     * 
     * @param args optional parameter giving the opt path used to look up dist-templates.xml; defaults to "/".
     * @throws Exception
     */
    public static void main(String[] args) throws Exception {
        logger.info("In TemplateUpgradeDBManager.main()...");

        String optPath = DEFAULT_OPT_PATH;
        if(args != null && args.length > 0) {
            optPath = args[0];
            // A blank first argument is not trimmed here, so it still replaces the "/" default as
            // a blank path.
            if(optPath != null && optPath.trim().length() > 0) {
                optPath = optPath.trim();
                logger.info("opt path: '"+optPath+"' was passed in program arguments, and will be used to look up dist-templates.xml...");
            }
        }

        TemplateUpgradeDBManager templateUpgradeDBManager = new TemplateUpgradeDBManager();
        templateUpgradeDBManager.annotateTemplates(optPath);
    }

    /**
     * Annotate templates in jbpm_processdefinition not related to Distribution Templates.
     * 
     * @param optPath Path to opt directory, used to look up dist-templates.xml.
     * @throws Exception
     */
    public void annotateTemplates(String optPath) throws Exception {
        logger.info("Begin annotating templates...");
        
        // Retrieve all the templates names in the DB
        List<String> allTemplateNames = getAllTemplateNames();

        // Retrieve all the distribution template names
        List<String> distTemplateNames = getDistTemplateNames(optPath);
        logger.info("Distribution Template Names: " + distTemplateNames);
        
        // Remove distribution templates from the list of all templates, leaving us with non-distribution templates
        List<String> remainderTemplateNames = subtractList(allTemplateNames, distTemplateNames);
        logger.info("Templates which are not Distribution Templates: " + remainderTemplateNames);
        
        if(!remainderTemplateNames.isEmpty()) {
            annotateTemplates(remainderTemplateNames);
        } else {
            logger.info("No templates other than Distribution Templates were found. No annotations would be inserted...");
        }
        
        logger.info("End annotating templates...");
    }

    /**
     * Annotate non-Distribution templates with LocalContentProcessing, ContentProcessing,
     * and TitleListProcessing annotations. Note that the templates passed into this method are 
     * presumed to not be Distribution Templates.
     * 
     * @param templateNames
     */
    public void annotateTemplates(List<String> templateNames) {
        // A null or empty list opens no connection at all.
        if(templateNames != null && !templateNames.isEmpty()) {
            Connection conn = null;
            try {
                conn = getConnection(DB_CONN_ARGS);
                // Annotations must be all-or-none
                conn.setAutoCommit(false);
                for(String templateName : templateNames) {
                    annotateTemplate(conn, templateName);
                }
                conn.commit();
            } catch(Exception e) {
                logger.error("Exception annotating templates", e);
                logger.info("Any annotations inserted are being rolled back.");
                if(conn != null) {
                    try {
                        conn.rollback();
                    } catch(Exception e1) {
                        logger.error("Exception rolling back annotations already inserted", e1);
                    }
                }
                throw new RuntimeException(e);
            } finally {
                if(conn != null) {
                    try {
                        conn.close();
                    } catch(Exception e) {
                        logger.warn("Exception occured trying to close db connection after annotating templates", e);
                    }
                }
            }
        }
    }

    /**
     * Add annotations to a specific template.
     * 
     * @param conn
     * @param templateName
     * @throws SQLException
     */
    public void annotateTemplate(Connection conn, String templateName) throws SQLException {
        // Each template gets all three annotations, for example expression
        // @Category("ContentProcessing") with action name
        // annotation-@Category("ContentProcessing").
        for(String annotation : ANNOTATIONS_LIST) {
            String expression = getExpression(annotation);
            String actionName = getActionName(expression);
            annotateTemplate(conn, templateName, expression, actionName);
        }
    }

    /**
     * Annotate a specific template with an annotation.
     * 
     * @param conn The database connection.
     * @param templateName The template name
     * @param expression The annotation, prefixed with "@Category("" and suffixed with "")".
     * @param actionName The action name is usually ACTION_NAME_PREFIX + expression.
     * @throws SQLException
     */
    public void annotateTemplate(Connection conn, String templateName, String expression, String actionName) throws SQLException {
        // Annotate the table
        String inputParamsStr = "templateName = " + templateName + ", name = " + actionName + ", expression = " + expression;
        logger.debug("Annotating template: " + inputParamsStr);
        if(conn != null) {
            Statement stmt = null;
            // Single quotes in the template name are doubled so they stay inside the SQL literal
            String quotedTemplateName = templateName.toUpperCase().replace("'", "''");
            // Three guards apply: the name must match, the action must not already exist for that
            // definition, and only the highest id_ for the name is used. Reruns therefore insert
            // zero rows instead of duplicates.
            String insertSQL = 
                    "insert into jbpm_action (class, name_, expression_, ispropagationallowed_, isasync_, processdefinition_) \r\n" +
                "select 'X', '" + actionName +"', '"+ expression + "', 1, 0, jp.id_ \r\n" +
                "from jbpm_processdefinition jp\r\n" +
                "where upper(jp.name_) = '" + quotedTemplateName + "'\r\n" + 
                    "and 0 = (select count(*) from jbpm_action\r\n" +
                    "         where expression_ = '" + expression + "'\r\n" + 
                    "         and name_ = '" + actionName + "'\r\n" + 
                    "         and processdefinition_ = jp.id_)\r\n" + // Probably not necessary, but use this criteria to make sure that we don't have an insert constraint violation on jbpm_action
                "and jp.id_ = (select max(jp2.id_) from jbpm_processdefinition jp2\r\n" + 
                "              where upper(jp2.name_) = '" + quotedTemplateName + "'\r\n" + // Again, probably not necessary but just in case the middle select returns multiple rows...
                "              group by upper(jp2.name_))\r\n";
            logger.debug("insertSQL = "+insertSQL);
            try {
                stmt = conn.createStatement();
                int rowsInserted = stmt.executeUpdate(insertSQL);
                logger.info(rowsInserted + " template annotation" + (rowsInserted == 1 ? "" : "s") + " inserted for " + inputParamsStr); // Probably should always be 1 unless the template already had this annotation, in which case it is 0...
            } catch(SQLException se) {
                logger.error("Exception inserting template annotation for " + inputParamsStr, se);
                // The error is rethrown so the caller's loop stops and the whole transaction rolls
                // back.
                throw se;
            } finally {
                if(stmt != null) {
                    try {
                        stmt.close();
                    } catch(SQLException se) {
                        logger.warn("Exception occured closing DB Statement for insertSQL = " + insertSQL, se);
                    }
                }
            }
         } else {
             logger.error("Got 'null' DB connection. Cannot insert template annotation...");           
         }
    }

    /**
     * This method fetches all the template names in the Database from the table jbpm_processdefinition.
     * 
     * @return
     */
    public List<String> getAllTemplateNames() {
        List<String> allTemplateNames = new ArrayList<String>();
        logger.debug("Getting all templates names...");
        Connection conn = null;
        Statement stmt = null;
        String sql = "select distinct name_ from jbpm_processdefinition\r\n" + 
                "where processdefinitiontypeid = 2\r\n";
        logger.debug("sql = "+sql);
        try {
            conn = getConnection(DB_CONN_ARGS);
            stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery(sql);
            while(rs.next()) {
                String templateName = rs.getString("name_");
                allTemplateNames.add(templateName);
            }
        } catch(Exception e) {
            logger.error("Exception annotating templates", e);
            logger.info("Any annotations inserted are being rolled back.");
            if(conn != null) {
                try {
                    conn.rollback();
                } catch(Exception e1) {
                    logger.error("Exception rolling back annotations already inserted", e1);
                }
            }
            throw new RuntimeException(e);
        } finally {
            if(stmt != null) {
                try {
                    stmt.close();
                } catch(Exception e) {
                    logger.warn("Exception occured closing DB Statement for insertSQL = " + sql, e);
                }
            }
        }
        logger.debug("Got following template names: " + allTemplateNames);
        return allTemplateNames;
    }

    /**
     * This method returns a the list of templates in lhsList which are not in listToSubtract.
     * 
     * @param lhsList
     * @param listToSubtract
     * @return
     */
    public List<String> subtractList(List<String> lhsList, List<String> listToSubtract) {
        // The copy keeps the caller's list unchanged; remove(Object) drops only the first match,
        // which is enough because the names are distinct.
        List<String> remainderList = new ArrayList<String>(lhsList);
        for(String s : listToSubtract) {
            if(remainderList.contains(s)) {
                remainderList.remove(s);
            }
        }
        return remainderList;
    }

    /**
     * Get the annotation expression by concatenating EXPRESSION_PREFIX and EXPRESSION_SUFFIX
     * to the passed in annotation.
     * 
     * @param annotation the annotation minus prefix and suffix
     * @return the annotation with prefix and suffix
     */
    public String getExpression(String annotation) {
        String expression = null;
        // Null or empty input gives null, and getActionName then returns null as well.
        if(annotation != null && !annotation.isEmpty()) {
            expression = EXPRESSION_PREFIX + annotation + EXPRESSION_SUFFIX;
        }
        return expression;
    }

    /**
     * Get the action name by prefixing expression with ACTION_NAME_PREFIX.
     * 
     * @param expression
     * @return
     */
    public String getActionName(String expression) {
        String actionName = null;
        if(expression != null && !expression.isEmpty()) {
            actionName = ACTION_NAME_PREFIX + expression;
        }
        return actionName;
    }

    /**
     * This method extracts the template names for distribution templates from the file
     * dist-templates.xml, located at DIST_TEMPLATES_XML_FILE_PATH under optPath.
     * 
     * @param optPath path to the opt directory
     * @return a List of template names corresponding to distribution templates
     */
    public List<String> getDistTemplateNames(String optPath) throws Exception {
        List<String> distTemplateNames = new ArrayList<String>();
        logger.debug("Getting distribution templates names...");
        
        String distTemplatesFilePath = null;
        try {
            File distTemplatesFile = new File(optPath, DIST_TEMPLATES_XML_FILE_PATH);
            distTemplatesFilePath = distTemplatesFile.getAbsolutePath();
            logger.info("Getting distribution templates list from file: " + distTemplatesFilePath);
            // A missing or unreadable file only logs a warning and returns an empty list, so every
            // template in the DB is annotated.
            if(distTemplatesFile.exists()) {
                if(distTemplatesFile.canRead()) {
                    // Unmarshall to Java objects
                    String jaxbPackageName = "com.ericsson.cms.sites.distribution.jaxb";
                    JAXBContext jc = JAXBContext.newInstance(jaxbPackageName);
                    Unmarshaller u = jc.createUnmarshaller();
                    DistributionTemplates distTemplates = (DistributionTemplates) u.unmarshal(distTemplatesFile);
                    // Duplicate template names in the file are added twice; subtractList tolerates
                    // this.
                    for(DistributionTemplates.DistributionTemplate distTemplate : distTemplates.getDistributionTemplate()) {
                        String distTemplateName = distTemplate.getTemplateName();
                        distTemplateNames.add(distTemplateName);
                    }
                } else {
                    logger.warn("Cannot read dist-templates.xml at location: " + distTemplatesFilePath);
                }
            } else {
                logger.warn("dist-templates.xml does not exist at location: " + distTemplatesFilePath);
            }
            
            return distTemplateNames;
        } catch(Exception e) {
            logger.error("Got exception getting distribution template names from file: " + distTemplatesFilePath, e);
            throw e;
        }
    }

    /**
     * Copy a file.
     * 
     * @param sourceFile the source of the file to be copied
     * @param destFile the destination to copy the file to
     * @throws IOException on File I/O issues
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        InputStream in = new FileInputStream(sourceFile);
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                // Streams are closed even if read or write throws.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Get a database connection.
     *
     * @param args Optional parameters to override the default DB connection properties
     * @throws Exception
     */
    protected Connection getConnection(String[] args) throws Exception {
        // This is protected so it can be overridden with a different connection source.
        return DBUtils.getDBConnection(args);
    }

}
