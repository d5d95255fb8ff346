/*
 * Schedule flag definition bound to XML root "sf". It inherits its own fields from the translation
 * class and collects child "ft" elements as schedule flag translations, which JSON output leaves
 * out.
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
@XmlRootElement(name = "sf")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionScheduleFlag extends GlfDefinitionScheduleFlagTranslation {

    /**
     * Starts empty so that appends need no null check; the setter swaps in the caller's list
     * reference.
     */
    @JsonIgnore
    @XmlElement(name = "ft")
    private List<GlfDefinitionScheduleFlagTranslation> ftTranslationList = Lists.newArrayList();

    public List<GlfDefinitionScheduleFlagTranslation> getFtTranslationList() {
        return ftTranslationList;
    }

    public void setFtTranslationList(List<GlfDefinitionScheduleFlagTranslation> ftTranslationList) {
        this.ftTranslationList = ftTranslationList;
    }

}
