package com.sysavio.neptune.usermgmt.internal;

import com.ericsson.neptune.auth.util.PasswordUtil;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

/**
 * User authentication service implementation for local users
 *
 */
public class LocalUserAuthenticationService implements IUserAuthenticationService {

    /**
     * The names of the properties used to configure this service.
     */
    private final Map<String, String> properties = new HashMap<String, String>();

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public void setProperties(Map<String, String> props) {
        // Replaces rather than merges the properties; a null map leaves the service with no
        // properties, so defaults apply.
        properties.clear();
        if (props != null) {
            properties.putAll(props);
        }
    }

    @Override
    public void authenticateUser(String username, String password, String externalKey) throws LoginException {
        boolean userExists = false;
        String hashedPassword = null;
        boolean active = false;
        // The supplied password is hashed before comparison because the table stores hashes; a
        // null hash means hashing failed.
        password = hashPassword(password);
        final String datasourceName = getPropertyValue(DataSourceProvider.DATASOURCE_NAME_PROPERTY,
                DataSourceProvider.DEFAULT_DATASOURCE_JNDI_NAME);
        ConnectionManager connMgr = new ConnectionManager(datasourceName);
        // Recorded before the connection is fetched so the connection is closed afterwards only if
        // this call opened it, leaving a caller's connection open.
        final boolean existingConnectionFound = connMgr.isCurrentConnectionActive();

        Connection conn = null;
        PreparedStatement pstmt = null;
        try {
            conn = connMgr.getCurrentConnection();
            final String query = "SELECT PASSWORD, ACTIVE FROM CMS_USER WHERE USERNAME = ?";
            pstmt = conn.prepareStatement(query);
            pstmt.setString(1, username);
            final ResultSet rset = pstmt.executeQuery();
            if (rset.next()) {
                userExists = true;
                hashedPassword = rset.getString(1);
                // The ACTIVE column is read as a string; only the exact value "1" counts as
                // active.
                active = "1".equals(rset.getString(2));
            }
        } catch (SQLException e) {
            final String msg = "Failed to execute local authentication query when authenticating user " + username
                    + "error: " + e.getLocalizedMessage();
            throw new RuntimeException(msg, e);
        } finally {
            connMgr.closeSQLStatement(pstmt);
            // The statement is always closed; its result set is not closed explicitly here.
            if (!existingConnectionFound) {
                connMgr.closeCurrentConnection();
            }
        }

        if (userExists) {
            // A password that could not be hashed always fails, and the password is checked before
            // the active flag, so an inactive user with a wrong password gets the password error.
            if (password == null || !password.equals(hashedPassword)) {
                throw new FailedLoginException("The password is incorrect.");
            } else if (!active) {
                throw new FailedLoginException("The user is not active.");
            }
        } else {
            throw new AccountNotFoundException("The user name is invalid.");
        }
    }

    /**
     * Gets the value of the property specified by the given name.
     *
     * @param name
     *            the name of the property, cannot be null or empty
     * @param defaultValue
     *            value returned in case the property is not found
     * @return the value of the property or the default value if the property was not found
     */
    private String getPropertyValue(String name, String defaultValue) {
        final String value = properties.get(name);
        return value != null ? value : defaultValue;
    }

    /**
     * Computes the hash of the given password and returns it. Any exception raised while computing the hash is
     * swallowed and null is returned instead.
     *
     * @param password
     *            the password to hash
     * @return the hashed string or null if an exception happens, for example due to the fact that the given string is
     *         null
     */
    private String hashPassword(String password) {
        try {
            // Any exception from hashing, including one caused by a null password, becomes null,
            // and authentication then fails.
            return PasswordUtil.encryptPassword(password);
        } catch (Exception e) {
            return null;
        }
    }
}
