package com.ericsson.cms.epgmgmt.glf.entity.schedule;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A schedule value ("k") of a GLF schedule, referring to a schedule value definition.
 */
@XmlRootElement(name = "k")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfScheduleValueReference {
}
