/**
 * Places this package's XML elements in one namespace, qualifying local elements too.
 */
@XmlSchema(namespace = "http://tvservices.microsoft.com/epg/glf", elementFormDefault = XmlNsForm.QUALIFIED)
package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
