package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A translation of a GLF role definition ("rolet"); GlfDefinitionRole extends it with its list of translations.
 */
@XmlRootElement(name = "rolet")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionRoleTranslation {
}
