/*
 * Program flag definition bound to XML root "pf". It carries its own fields through the
 * translation superclass and collects child "ft" elements as a list of flag translations, which
 * JSON output omits.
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
@XmlRootElement(name = "pf")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionProgramFlag extends GlfDefinitionProgramFlagTranslation {

    /**
     * Starts empty, so unmarshalling or adding needs no null check; the setter replaces the
     * reference outright.
     */
    @JsonIgnore
    @XmlElement(name = "ft")
    private List<GlfDefinitionProgramFlagTranslation> ftTranslationList = Lists.newArrayList();

    public List<GlfDefinitionProgramFlagTranslation> getFtTranslationList() {
        return ftTranslationList;
    }

    public void setFtTranslationList(List<GlfDefinitionProgramFlagTranslation> ftTranslationList) {
        this.ftTranslationList = ftTranslationList;
    }

}
