package com.ericsson.cms.epgmgmt.glf.entity.schedule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A schedule flag ("f") of a GLF schedule, referring to a schedule flag definition.
 */
@XmlRootElement(name = "f")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfScheduleFlagReference {
}
