package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.sysavio.neptune.usermgmt.external.ldap.conf package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and
 * classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Qualified name of the root element. The XML file's root element must use this namespace and
   * local name to be recognised.
   */
  private final static QName _LdapConfiguration_QNAME = new QName("http://neptune.ericsson.com/ldap-configuration", "ldapConfiguration");

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sysavio.neptune.usermgmt.external.ldap.conf
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link AuthenticationWithSearchConfiguration }
   * 
   */
  public AuthenticationWithSearchConfiguration createAuthenticationWithSearchConfiguration() {
    // Each create method returns a bare instance. Optional fields stay null, and the getters apply
    // defaults where they have them.
    return new AuthenticationWithSearchConfiguration();
  }

  /**
   * Create an instance of {@link AuthenticationOnlyConfiguration }
   * 
   */
  public AuthenticationOnlyConfiguration createAuthenticationOnlyConfiguration() {
    return new AuthenticationOnlyConfiguration();
  }

  /**
   * Create an instance of {@link LdapSearchControls }
   * 
   */
  public LdapSearchControls createLdapSearchControls() {
    return new LdapSearchControls();
  }

  /**
   * Create an instance of {@link LdapConfiguration }
   * 
   */
  public LdapConfiguration createLdapConfiguration() {
    return new LdapConfiguration();
  }

  /**
   * Create an instance of {@link AuthenticationConfiguration }
   * 
   */
  public AuthenticationConfiguration createAuthenticationConfiguration() {
    return new AuthenticationConfiguration();
  }

  /**
   * Create an instance of {@link ExternalUserType }
   * 
   */
  public ExternalUserType createExternalUserType() {
    return new ExternalUserType();
  }

  /**
   * Create an instance of {@link ProviderConfiguration }
   * 
   */
  public ProviderConfiguration createProviderConfiguration() {
    return new ProviderConfiguration();
  }

  /**
   * Create an instance of {@link Property }
   * 
   */
  public Property createProperty() {
    return new Property();
  }

  /**
   * Create an instance of {@link LdapSearchDefaults }
   * 
   */
  public LdapSearchDefaults createLdapSearchDefaults() {
    return new LdapSearchDefaults();
  }

  /**
   * Create an instance of {@link LdapQuery }
   * 
   */
  public LdapQuery createLdapQuery() {
    return new LdapQuery();
  }

  /**
   * Create an instance of {@link ConnectionConfiguration }
   * 
   */
  public ConnectionConfiguration createConnectionConfiguration() {
    return new ConnectionConfiguration();
  }

  /**
   * Create an instance of {@link ProviderSearchConfiguration }
   * 
   */
  public ProviderSearchConfiguration createProviderSearchConfiguration() {
    return new ProviderSearchConfiguration();
  }

  /**
   * Create an instance of {@link JAXBElement }{@code <}{@link LdapConfiguration }{@code >}
   * 
   */
  @XmlElementDecl(namespace = "http://neptune.ericsson.com/ldap-configuration", name = "ldapConfiguration")
  public JAXBElement<LdapConfiguration> createLdapConfiguration(LdapConfiguration value) {
    // LdapConfiguration has no XmlRootElement annotation, so this declaration is what allows it to
    // be the document root. The null scope makes the element global.
    return new JAXBElement<LdapConfiguration>(_LdapConfiguration_QNAME, LdapConfiguration.class, null, value);
  }

}
