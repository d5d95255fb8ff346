/*
 * Program value definition bound to XML root "pv". It takes its own fields from the translation
 * superclass and collects child "vt" elements as value translations, which are left out of JSON.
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
@XmlRootElement(name = "pv")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramValue extends GlfDefinitionProgramValueTranslation {

    /**
     * Initialised empty so that callers can append at once; setting it replaces the list
     * reference.
     */
    @JsonIgnore
    @XmlElement(name = "vt")
    private List<GlfDefinitionProgramValueTranslation> vtTranslationList = Lists.newArrayList();

    public List<GlfDefinitionProgramValueTranslation> getVtTranslationList() {
        return vtTranslationList;
    }

    public void setVtTranslationList(List<GlfDefinitionProgramValueTranslation> vtTranslationList) {
        this.vtTranslationList = vtTranslationList;
    }

}
