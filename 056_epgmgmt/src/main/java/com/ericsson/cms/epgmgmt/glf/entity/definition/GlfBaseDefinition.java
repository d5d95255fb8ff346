package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Base of the GLF definition translations (program flag and value, role value, schedule flag and value translations).
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class GlfBaseDefinition {
}
