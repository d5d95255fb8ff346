package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * An area ("a") of the areas of the GLF lineups.
 */
@XmlRootElement(name = "a")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfAreas {
}
