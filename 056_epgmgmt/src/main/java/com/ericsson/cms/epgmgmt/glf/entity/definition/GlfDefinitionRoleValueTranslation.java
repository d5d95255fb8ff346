/*
 * Role value translation bound to XML root "vt", with all fields taken from GlfBaseDefinition.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "vt")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionRoleValueTranslation extends GlfBaseDefinition {

}
