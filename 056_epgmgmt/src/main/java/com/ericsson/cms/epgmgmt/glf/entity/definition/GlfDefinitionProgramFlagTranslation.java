/*
 * Program flag translation bound to XML root "ft", with all fields from GlfBaseDefinition.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ft")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramFlagTranslation extends GlfBaseDefinition {

}
