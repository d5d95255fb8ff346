/*
 * Program value translation with XML root name "pv", adding no fields to GlfBaseDefinition.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pv")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramValueTranslation extends GlfBaseDefinition {

}
