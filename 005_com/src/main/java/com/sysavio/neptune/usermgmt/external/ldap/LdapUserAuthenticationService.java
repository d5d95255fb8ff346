package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.ExternalUser;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.ldap.conf.AuthenticationConfiguration;
import com.sysavio.neptune.usermgmt.external.ldap.conf.LdapQuery;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;
import javax.security.auth.login.AccountNotFoundException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

import org.apache.log4j.Logger;

/**
 * User authentication service implementation using LDAP directory.
 * 
 * 
 */
public class LdapUserAuthenticationService implements IUserAuthenticationService {

  private static final Logger logger = Logger.getLogger(LdapUserAuthenticationService.class);
  /**
   * Service configuration manager.
   */
  private final LdapConfigurationManager configurationManager;
  /**
   * Ldap context manager.
   */
  private final LdapContextManager contextManager;
  /**
   * Map to store the name-value pairs which is necessary to configure the service.
   */
  private final Map<String, String> properties;

  /**
   * Element name reported in configuration exceptions. It matches the spelling of the
   * "authenication" element in LdapConfiguration, so messages point at the element as it appears
   * in the file.
   */
  private static final String AUTH_ELEMENT = "authenication";

  /**
   * Constructor.
   * 
   * @param configurationManager
   *          configuration manager instance.
   */
  public LdapUserAuthenticationService(LdapConfigurationManager configurationManager) {
    this.configurationManager = configurationManager;
    // Built from the same configuration manager, so the context manager and this service always
    // read the same settings.
    contextManager = new LdapContextManager(configurationManager);
    // Starts empty. setProperties refills this same instance and never replaces it.
    properties = new HashMap<String, String>();
  }

  /**
   * Return the map of name/value pairs which is needed to configure the authentication service. It is supposed that invocation of {@link #setProperties(Map)} can recreate the service with
   * the same name/value pairs.
   * 
   * @see com.sysavio.neptune.usermgmt.external.IUserAuthenticationService#getProperties()
   */
  @Override
  public Map<String, String> getProperties() {
    // Returns the live map, not a copy, so a caller's reference reflects later setProperties
    // calls.
    return properties;
  }

  /**
   * Set the map of name/value pairs which is needed to configure the authentication service.
   * 
   * @see com.sysavio.neptune.usermgmt.external.IUserAuthenticationService#setProperties(java.util.Map)
   */
  @Override
  public void setProperties(Map<String, String> properties) {
    // Clearing first drops keys that are missing from the new map. A null argument leaves the map
    // empty.
    this.properties.clear();
    if (properties != null) {
      this.properties.putAll(properties);
    }
  }

  /**
   * @see com.sysavio.neptune.usermgmt.external.IUserAuthenticationService#authenticateUser(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public void authenticateUser(String userName, String password, String externalKey) throws LoginException {

    // Runs before any directory access, so a configuration with both modes or with neither fails
    // with an unchecked configuration exception instead of a LoginException.
    validateConfiguration();

    // A non-null external key is used as the DN directly, and neither the search nor the DN
    // building runs.
    String userDN = externalKey;
    if (userDN == null) {
      // After validation exactly one mode is present, so one of these branches supplies the DN.
      if (isSearchAndAuthenticate()) {
        userDN = searchForUserDN(userName);
      } else if (isAuthenticateOnly()) {
        userDN = buildUserDN(userName);
      }
    }
    // A successful bind with this DN and password is the only proof of valid credentials.
    authenticateCredentials(userDN, password);
  }

  /**
   * Get configuration element describing the authentication process.
   * 
   * @return configuration element describing the authentication process.
   */
  private AuthenticationConfiguration getConfiguration() {
    return configurationManager.getConfiguration().getAuthenication();
  }

  /**
   * Check whether the authentication configuration contains search and authenticate section.
   * 
   * @return Check whether the authentication configuration contains search and authenticate section.
   */
  private boolean isSearchAndAuthenticate() {
    AuthenticationConfiguration configuration = getConfiguration();
    return configuration != null && configuration.getSearchAndAuthenticate() != null;
  }

  /**
   * Check whether the authentication configuration contains authenticate only section.
   * 
   * @return Check whether the authentication configuration contains authenticate only section.
   */
  private boolean isAuthenticateOnly() {
    AuthenticationConfiguration configuration = getConfiguration();
    return configuration != null && configuration.getAuthenticateOnly() != null;
  }

  /**
   * Validate that authentication configuration is complete and consistent.
   */
  private void validateConfiguration() {
    if (isSearchAndAuthenticate() && isAuthenticateOnly()) {
      String msg = "authentication must specify only one of 'searchAndAuthenticate' and 'authenticateOnly'";
      throw configurationManager.createConfigurationException(AUTH_ELEMENT, msg);
    } else if (!isSearchAndAuthenticate() && !isAuthenticateOnly()) {
      String msg = "authentication must specify one of 'searchAndAuthenticate' or 'authenticate";
      throw configurationManager.createConfigurationException(AUTH_ELEMENT, msg);
    }
  }

  /**
   * Search for the user with specific user name and get his/her external key.
   * 
   * @param userName
   *          user name as specified from the user interface.
   * @return external key for the user being logged in.
   * @throws LoginException
   *           is thrown in case of errors.
   */
  private String searchForUserDN(String userName) throws LoginException {

    AuthenticationConfiguration authConfig = getConfiguration();

    // Only reached in search mode, so getSearchAndAuthenticate is non-null here.
    LdapQuery query = authConfig.getSearchAndAuthenticate().getFindByUserNameQuery();

    String userDN = null;
    LdapContext context = null;
    try {
      // If openContext throws, context is still null when the finally block hands it to
      // closeContext.
      context = contextManager.openContext();

      String baseDN = contextManager.getBaseDN(query);
      String filterExpression = query.getFilterExpression();
      // The user name is passed as a filter argument, not concatenated into the filter expression.
      String[] filterArguments = { userName };
      SearchControls searchControls = contextManager.buildSearchControls(query);
      // Limit number of records to retrieve to 2; more than one match is already an error.
      searchControls.setCountLimit(2);

      List<ExternalUser> users = contextManager.search(context, baseDN, filterExpression, filterArguments, searchControls);

      // Two hits mean the query does not identify users uniquely. This is reported as a
      // configuration fault, not as a failed login.
      if (users.size() > 1) {
        String name = "findByUserNameQuery";
        String msg = "query returns more than 1 record when only 1 record is expected.";
        throw configurationManager.createConfigurationException(name, msg);
      } else if (users.size() == 0) {
        // AccountNotFoundException is a LoginException and not a NamingException, so it passes
        // through the catch below unchanged.
        throw new AccountNotFoundException("The user name is invalid.");
      } else {
        // Only 1 user returned if the query is correct.
        userDN = users.get(0).getKey();
      }
    } catch (NamingException e) {
      // The cause is logged, but the caller gets only a generic message with no directory details.
      logger.error("Failed to query LDAP to determine user DN based on the user name.", e);
      throw new LoginException("Authentication failure.");
    } finally {
      contextManager.closeContext(context);
    }
    return userDN;
  }

  /**
   * Build user DN based on user name and DN prefix and suffix.
   * 
   * @param userName
   *          user name.
   * @return user DN.
   */
  private String buildUserDN(String userName) {
    // escapeValue keeps special characters inside a single RDN value. Example: prefix "uid=", name
    // "a,b", suffix ",ou=people,dc=example,dc=com" gives "uid=a\,b,ou=people,dc=example,dc=com".
    return getUserDNPrefix() + Rdn.escapeValue(userName) + getUserDNSuffix();
  }

  /**
   * Get DN prefix. If not defined get empty string.
   * 
   * @return DN prefix.
   */
  private String getUserDNPrefix() {
    // Only called in authenticate-only mode, so getAuthenticateOnly is non-null. A missing
    // attribute becomes "", which keeps "null" out of the DN.
    String prefix = getConfiguration().getAuthenticateOnly().getUserDNPrefix();
    if (prefix == null) {
      prefix = "";
    }
    return prefix;
  }

  /**
   * Get DN suffix. If not defined get empty string.
   * 
   * @return DN suffix.
   */
  private String getUserDNSuffix() {
    String suffix = getConfiguration().getAuthenticateOnly().getUserDNSuffix();
    if (suffix == null) {
      suffix = "";
    }
    return suffix;
  }

  /**
   * Open LDAP context specifying user DN and password. If authentication fails throw {@link LoginException}.
   * 
   * @param userDN
   *          user DN.
   * @param password
   *          user password.
   * @throws LoginException
   *           is thrown in case of authentication failure.
   */
  private void authenticateCredentials(String userDN, String password) throws LoginException {
    LdapContext context = null;
    try {
      // The context is opened only to test the bind and is closed at once in the finally block.
      context = contextManager.openContext(userDN, password);
    } catch (NamingException e) {
      // Logged at debug level because bad passwords are routine. Every NamingException, including
      // connection errors, is reported as FailedLoginException.
      logger.debug("User[" + userDN + "]: LDAP authentication failed.", e);
      throw new FailedLoginException("Invalid username / password.");
    } finally {
      contextManager.closeContext(context);
    }
  }

}
