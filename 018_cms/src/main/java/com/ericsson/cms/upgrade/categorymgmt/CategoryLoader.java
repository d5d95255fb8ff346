package com.ericsson.cms.upgrade.categorymgmt;

import com.ericsson.cms.upgrade.utils.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class CategoryLoader
{

    //  Maximum number of categories that will be loaded
    // so that the extraction loop is bounded
    private static final int DEFAULT_MAX_CATEGORIES_TO_LOAD = 1000000;

    /**
     * This sql query will extract a distinct list of categories
     * from MDM_METADATA table.
     * Each category is identified by path in the table in the form
     * like category1/category2/category3 and so on.
     */
    private static final String extractCategoryPathSQL = "SELECT DISTINCT case substr(CAT.CATEGORIES,1,1) when '/' then substr(CAT.CATEGORIES,2) else CAT.CATEGORIES end "
        + "FROM wfs.MDM_METADATA MDM, "
        + "wfs.PMM_TITLE P, "
        + "XMLTABLE('/ECMFSpec//*/Fields/Categories/Category' "
        + "PASSING MDM.OBJECT_VALUE columns Categories varchar2(4000) "
        + "path 'Text' ) cat "
        + "where p.mdmdocid = xmlcast(xmlquery('$p/ECMFSpec/@documentId' passing mdm.object_value as \"p\" returning content) as number)";

    /**
     * This sql query will match extracted category path in cat table and returns a count
     */
    private static final String categoryPathExistSQL = "SELECT count(*) from VW_CAT_CATEGORY_PATHS where path = ?";

    /**
     * This sql query will insert a category record to Cat table containing
     * category name and its parent category id
     */
    private static final String insertCategorySQL = "INSERT into CAT_CATEGORY (NAME, PARENT_CATEGORY_ID, INTERNAL_VERSION) values(?,?,1)";

    /**
     * This sql query will return a category id when matched with a category path in the Cat table
     */
    private static final String findParentIdSQL = "SELECT ID from VW_CAT_CATEGORY_PATHS where path = ?";

    private static final String CATEGORYPATH_DELIMITER = "/";

    /**
     * These three lists are static and are never cleared, so they only reflect a single run per
     * JVM. Calling scanExtractedCategoryPath a second time would add to the results of the first.
     */
    private static List<String> invalidPaths = new ArrayList<String>();
    private static List<String> categoryPathsAlreadyExist = new ArrayList<String>();
    private static List<String> validCategoryPaths = new ArrayList<String>();

    /**
     * Scans the list of all the extracted category path for valid and non-existing paths.
     * 
     * @param conn
     *        database connection
     * @param categoryPathList
     *        list of all the extracted category path
     * @throws SQLException
     */
    private static void scanExtractedCategoryPath(Connection conn, List<String> categoryPathList) throws SQLException
    {

        System.out.println("\nScanning the extracted path for valid and if already exist");

        for (String path : categoryPathList)
        {
            //is the category path valid?
            if (!isValidPath(path))
            {
                invalidPaths.add(path);
                continue;
            }
            //is already existing?
            if (categoryAlreadyExist(conn, path))
            {
                categoryPathsAlreadyExist.add(path);
                continue;
            }
            validCategoryPaths.add(path);
        }
		
        if (invalidPaths.size() > 0)
        {
            System.out.println("\nFound following '" + invalidPaths.size() + "' invalid paths:");
			
            for (String path : invalidPaths)
            {
                System.out.println(path);
            }
        }
        if (categoryPathsAlreadyExist.size() > 0)
        {
            System.out.println("\nFound following '" + categoryPathsAlreadyExist.size()
                + "' category path already exist:");
			
            for (String path : categoryPathsAlreadyExist)
            {
                System.out.println(path);
            }
        }
        if (validCategoryPaths.size() > 0)
        {
            System.out.println("\nFound following '" + validCategoryPaths.size()
                + "' valid category path to insert in database:");
			
            for (String path : validCategoryPaths)
            {
                System.out.println(path);
            }
        }
        else
        {
            System.out.println("\nNo new category path is available to insert in database");
        }

        System.out.println("\nCompleted scanning the extracted path");
    }

    /**
     * Creates the categories (if not already exist) in database
     * 
     * @param conn
     *        database connection
     * @throws SQLException
     */
    private static void createCategories(Connection conn) throws SQLException
    {

        System.out.println("\nStart creating/inserting category in database");

        for (String path : validCategoryPaths)
        {
            insertRecord(conn, path);
        }

        System.out.println("\nCompleted creating/inserting category in database");
    }

    /**
     * This method inserts the category record(s) to database.
     * 
     * @param conn
     *        database connection
     * @param path
     *        category path
     * @throws SQLException
     */
    private static void insertRecord(Connection conn, String path) throws SQLException
    {

        String temp = null;
        // Splitting "a/b/c" gives ["a","b","c"]. Each prefix is then checked in turn: "a", "a/b",
        // "a/b/c". This way missing ancestors are created before their children.
        String[] fields = path.split(CATEGORYPATH_DELIMITER);

        for (String s : fields)
        {
			
            if (temp == null)
            {
                temp = s;
                // A first-level category is inserted with parent id 0, so 0 marks the root in
                // PARENT_CATEGORY_ID.
                if (!categoryAlreadyExist(conn, temp))
                {//doesn't already exist
                    //insert in database
                    insert(conn, temp, new Long(0));
                }
            }
            else
            {
                String tempPath = "";
                tempPath = temp + CATEGORYPATH_DELIMITER + s;
                if (!categoryAlreadyExist(conn, tempPath))
                {
                    // The parent has to be visible through VW_CAT_CATEGORY_PATHS on this same
                    // connection. If it is not found, the id is -1, the insert is skipped, and the
                    // deeper levels are then skipped too.
                    long parentId = findParentId(conn, temp);
                    if (parentId != -1)
                    {
                        //insert in database
                        insert(conn, s, parentId);
                    }
                }
                // The prefix moves forward whether or not an insert happened, so later levels are
                // still looked up under the full path.
                temp = temp + CATEGORYPATH_DELIMITER + s;
            }
        }

    }

    /**
     * This method finds the id of parent category in database
     * when given a path.
     * 
     * @param conn
     *        database connection
     * @param path
     *        category path
     * @return id of the category, or -1 if not found
     * @throws SQLException
     */
    private static long findParentId(Connection conn, String path) throws SQLException
    {
        long id = -1;
        ResultSet rs = null;
        PreparedStatement pst = null;

        try
        {
            pst = conn.prepareStatement(findParentIdSQL);
            pst.setString(1, path);
            rs = pst.executeQuery();

            if (rs != null)
            {
				
                // Only the first row's ID is used. If several categories share the same path, any
                // of them may be returned.
                while (rs.next())
                {
                    id = rs.getLong(1);
                    break;
                }
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }

            if (pst != null)
            {
                pst.close();
            }
        }

        return id;
    }

    /**
     * This method inserts a category record in Category table.
     * 
     * @param conn
     *        database connection
     * @param name
     *        category name
     * @param parentId
     *        parent id
     * @throws SQLException
     */
    private static void insert(Connection conn, String name, long parentId) throws SQLException
    {
        PreparedStatement pst = null;

        try
        {
            pst = conn.prepareStatement(insertCategorySQL);
            pst.setString(1, name);
            pst.setLong(2, parentId);
            int count = pst.executeUpdate();

            if (count > 0)
            {
                System.out.println("category '" + name + "' Successfully inserted");
			}

        }
        finally
        {
            if (pst != null)
            {
                pst.close();
            }
        }

    }

    /**
     * This Method extracts all the category paths available in
     * MDM_METADATA table and returns the list
     * 
     * @param conn
     *        Database Connection
     * @return list of category paths
     * @throws SQLException
     */
    private static List<String> extractCategoryPath(Connection conn) throws SQLException
    {
        System.out.println("\nStart extracting the category paths");
        List<String> categoryPathList = new ArrayList<String>();
        ResultSet rs = null;
        Statement st = null;

        try
        {
            st = conn.createStatement();
            rs = st.executeQuery(extractCategoryPathSQL);

            if (rs != null)
            {
                int counter = 0;

                while (rs.next())
                {
                    categoryPathList.add(rs.getString(1));

                    // The loop stops after 1,000,000 rows. Any paths beyond that are left out
                    // without an error, apart from the message below.
                    if (++counter >= DEFAULT_MAX_CATEGORIES_TO_LOAD)
                    {
                        String infoMsg = "Default Max Categories : "
                            + DEFAULT_MAX_CATEGORIES_TO_LOAD + " loaded."; 

                        System.out.println(infoMsg);

                        infoMsg = "No more Categories will be loaded now...";
                        System.out.println(infoMsg);

                        break;
                    }
                }
            }

            if (categoryPathList.size() > 0)
            {
                System.out.println("\nExtracted following '" + categoryPathList.size()
                    + "' category paths:");

                for (String path : categoryPathList)
                {
                    System.out.println(path);
                }
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }

            if (st != null)
            {
                st.close();
            }
        }

        System.out.println("\nCompleted extracting the category paths");

        return categoryPathList;

    }

    /**
     * This method validate a category path.
     * 
     * @param path
     *        Category path.
     * @return true if the path is valid else false.
     */
    private static boolean isValidPath(String path)
    {
        // A path is rejected if it starts or ends with "/" or contains "//", because each of these
        // would produce an empty segment in insertRecord. A null path is rejected as well.
        if (path == null || path.startsWith(CATEGORYPATH_DELIMITER) || (path.indexOf("//") > 0)
            || path.endsWith(CATEGORYPATH_DELIMITER))
        {
            return false;
        }
        return true;
    }

    /**
     * THis method queries the Cat table and returns true a category already exist in the table.
     * 
     * @param conn
     *        Database connection
     * @param path
     *        Category path
     * @return true of the category entry already exist else false
     * @throws SQLException
     */
    public static boolean categoryAlreadyExist(Connection conn, String path) throws SQLException
    {
        int count = 0;
        ResultSet rs = null;
        PreparedStatement pst = null;

        try
        {
            pst = conn.prepareStatement(categoryPathExistSQL);
            pst.setString(1, path);
            rs = pst.executeQuery();
			
            if (rs != null)
            {
				
                while (rs.next())
                {
                    // COUNT(*) returns exactly one row. Its value is read as a string and then
                    // parsed.
                    count = Integer.parseInt(rs.getString(1));
                }
            }
        }
        finally
        {
            if (rs != null)
            {
                rs.close();
            }

            if (pst != null)
            {
                pst.close();
            }
        }

        return count > 0;
    }

    /**
     * Controllable function which forms the entry point for the category loader code. 
     * 
     * Requires the k/v pairs for the database connection as input arguments.
     * 
     * @param args
     */
    public static void main(String[] args)
    {

        Connection conn = null;

        try
        {
            System.out.println("\nStarting the category load upgrade process");

            conn = DBUtils.getDBConnection(args);

            // When no connection is returned, nothing is done, yet the run is still reported as
            // completed.
            if (conn != null)
            {
				
                //extracting all the category paths available in MDM_METADATA table
                List<String> path = extractCategoryPath(conn);

                //validate and scan the extracted path
                scanExtractedCategoryPath(conn, path);

                //creating/inserting category in database
                if (validCategoryPaths.size() > 0)
                {
                    // Every insert relies on the connection's commit mode. This class never calls
                    // commit or rollback itself.
                    createCategories(conn);
                }
            }

            System.out.println("\nCompleted the category load upgrade process");
        }
        catch (SQLException sqle)
        {
            System.out.println("\nFailure in the category load upgrade process");
            sqle.printStackTrace();
        }
        catch (Exception ex)
        {
            System.out.println("\nFailure in the category load upgrade process");
            ex.printStackTrace();
        }
        finally
        {
            if (conn != null)
            {
                try
                {
                    // Any failure while closing is ignored so that it cannot hide the outcome
                    // reported above.
                    conn.close();
                }
                catch (SQLException ex)
                {
                }
            }
        }
    }
}
