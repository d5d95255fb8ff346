package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A name ("n") in the names table of the GLF program role definitions.
 */
@XmlRootElement(name = "n")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionRoleName {
}
