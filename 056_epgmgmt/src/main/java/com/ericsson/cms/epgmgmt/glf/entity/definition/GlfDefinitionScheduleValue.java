/*
 * Schedule value definition bound to XML root "sv". It takes its own fields from the translation
 * superclass and gathers child "vt" elements as translations, which JSON output omits.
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
@XmlRootElement(name = "sv")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionScheduleValue extends GlfDefinitionScheduleValueTranslation {

    /**
     * Initialised empty, so unmarshalling and adding work without a null check; the setter
     * replaces the list reference.
     */
    @JsonIgnore
    @XmlElement(name = "vt")
    private List<GlfDefinitionScheduleValueTranslation> vtTranslationList = Lists.newArrayList();

    public List<GlfDefinitionScheduleValueTranslation> getVtTranslationList() {
        return vtTranslationList;
    }

    public void setVtTranslationList(List<GlfDefinitionScheduleValueTranslation> vtTranslationList) {
        this.vtTranslationList = vtTranslationList;
    }
}
