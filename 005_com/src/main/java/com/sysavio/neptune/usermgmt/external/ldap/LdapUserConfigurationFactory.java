/*
 * Supplies the LDAP-backed user management pieces, all sharing one LdapConfigurationManager built
 * at construction from ldapConfiguration.xml in the directory given by
 * getNeptuneConfigurationDirectory. The mode and the internal-user permission are re-read from
 * that manager's configuration on every call, while each create call returns a new service or
 * provider over the same shared manager.
 */
package com.sysavio.neptune.usermgmt.external.ldap;

import com.sysavio.neptune.realm.persist.UserConfigurationMode;
import com.sysavio.neptune.usermgmt.external.IExternalUserProvider;
import com.sysavio.neptune.usermgmt.external.IUserAuthenticationService;
import com.sysavio.neptune.usermgmt.external.UserConfigurationFactory;
import com.sysavio.neptune.usermgmt.external.ldap.conf.ModeType;

import java.io.File;

/**
 * Ldap user configuration factory.
 * 
 */
public class LdapUserConfigurationFactory extends UserConfigurationFactory {

  /**
   * Set while the instance is being constructed; CONFIG_FILE_NAME, though declared below, is a
   * static constant and is already set at that point.
   */
  private final LdapConfigurationManager configurationManager = buildConfigurationManager();

  private static final String CONFIG_FILE_NAME = "ldapConfiguration.xml";

  /**
   * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#getUserConfigurationMode()
   */
  @Override
  public UserConfigurationMode getUserConfigurationMode() {
    // Starts as External; only an explicit HYBRID mode switches it, since getMode returns EXTERNAL
    // when the attribute is absent.
    UserConfigurationMode mode = UserConfigurationMode.External;
    if (ModeType.HYBRID.equals(configurationManager.getConfiguration().getMode())) {
      mode = UserConfigurationMode.Hybrid;
    }

    return mode;
  }

  /**
   * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#createUserAuthenticationService()
   */
  @Override
  public IUserAuthenticationService createUserAuthenticationService() {
    return new LdapUserAuthenticationService(configurationManager);
  }

  /**
   * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#createExternalUserProvider()
   */
  @Override
  public IExternalUserProvider createExternalUserProvider() {
    return new LdapExternalUserProvider(configurationManager);
  }

  /**
   * @see com.sysavio.neptune.usermgmt.external.UserConfigurationFactory#allowCreateInternalUser()
   */
  @Override
  public boolean allowCreateInternalUser() {
    // Returns false when createInternalUserAllowed is missing from the file.
    return configurationManager.getConfiguration().isCreateInternalUserAllowed();
  }

  /**
   * Build configuration manager reading configuration file.
   * 
   * @return configuration manager.
   */
  private LdapConfigurationManager buildConfigurationManager() {
    File configDirectory = getNeptuneConfigurationDirectory();
    File configFile = new File(configDirectory, CONFIG_FILE_NAME);
    return new LdapConfigurationManager(configFile);
  }

  @Override
  public boolean isLDAPHybridWithExternalRoles() {
      return false;
  }
}
