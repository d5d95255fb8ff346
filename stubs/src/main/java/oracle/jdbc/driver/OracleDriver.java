// Stand-in for the Oracle database of the 018 upgrade tools and its JDBC thin driver: each jdbc:oracle:thin: connection is one to this machine's PostgreSQL database of the program.
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver of the URLs jdbc:oracle:thin:@host:port:sid that upgrade.utils.DBUtils builds. The connection goes to the
 * database of the host's datasource, by its settings (system properties) cms.db.url (default
 * jdbc:postgresql://127.0.0.1:5432/test, e.g. with ?currentSchema=...) and cms.db.user (default postgres), and
 * cms.db.password (default none, as the host's). The URL's host, port and SID and the caller's user and password are not used; the
 * SQL goes to PostgreSQL as it is given.
 */
public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties props = new Properties();
        props.setProperty("user", System.getProperty("cms.db.user", "postgres"));
        if (System.getProperty("cms.db.password") != null) {
            props.setProperty("password", System.getProperty("cms.db.password"));
        }
        return DriverManager.getConnection(System.getProperty("cms.db.url", "jdbc:postgresql://127.0.0.1:5432/test"), props);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
