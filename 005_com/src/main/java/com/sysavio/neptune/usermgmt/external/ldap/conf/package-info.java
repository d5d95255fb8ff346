/**
 * Puts every JAXB-mapped class of this package into one XML namespace.
 */
@XmlSchema(namespace = "http://schemas.example/ldap-configuration")
package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlSchema;
