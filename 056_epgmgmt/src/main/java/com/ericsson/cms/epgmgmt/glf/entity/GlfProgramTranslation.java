package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A translation ("pt") of a GLF program.
 */
@XmlRootElement(name = "pt")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfProgramTranslation {
}
