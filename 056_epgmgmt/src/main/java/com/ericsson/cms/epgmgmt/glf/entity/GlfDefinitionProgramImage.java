package com.ericsson.cms.epgmgmt.glf.entity;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A program image definition ("i") of the program images of a GLF listing.
 */
@XmlRootElement(name = "i")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramImage {
}
