/*
 * Category translation bound to XML root "ct"; it inherits every field and adds nothing.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ct")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramCategorieTranslation extends GlfDefinitionProgramSubCategorieTranslation {

}
