/*
 * Subcategory definition bound to XML root "c". It inherits its own fields from the translation
 * class and gathers child "ct" elements as translations. GlfDefinitionProgramCategorie builds on
 * it, so categories also hold these translations.
 */
package com.ericsson.cms.epgmgmt.glf.entity.definition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@JsonInclude(JsonInclude.Include.NON_NULL)
@XmlRootElement(name = "c")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramSubCategorie extends GlfDefinitionProgramSubCategorieTranslation {

    /**
     * Starts empty, and JSON output omits it; the setter swaps the whole list rather than copying
     * entries into it.
     */
    @JsonIgnore
    @XmlElement(name = "ct")
    private List<GlfDefinitionProgramSubCategorieTranslation> ctTranslationList = Lists.newArrayList();

    public List<GlfDefinitionProgramSubCategorieTranslation> getCtTranslationList() {
        return ctTranslationList;
    }

    public void setCtTranslationList(List<GlfDefinitionProgramSubCategorieTranslation> ctTranslationList) {
        this.ctTranslationList = ctTranslationList;
    }

}
