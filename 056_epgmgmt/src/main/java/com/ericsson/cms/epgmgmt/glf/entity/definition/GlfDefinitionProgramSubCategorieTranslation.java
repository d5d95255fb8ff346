package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A translation of a GLF program sub-category definition ("ct"); the sub-category and the category translation extend it.
 */
@XmlRootElement(name = "ct")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramSubCategorieTranslation {
}
