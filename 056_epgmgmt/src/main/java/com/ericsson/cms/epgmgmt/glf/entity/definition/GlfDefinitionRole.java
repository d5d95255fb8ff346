/*
 * Role definition bound to XML root "role", inheriting its own fields from the role translation
 * class. Child "rolet" elements are gathered into a translation list, and JSON output skips that
 * list.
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
@XmlRootElement(name = "role")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionRole extends GlfDefinitionRoleTranslation {

    /**
     * Starts as an empty list, so a freshly built role needs no null check; the setter stores the
     * given reference as is.
     */
    @JsonIgnore
    @XmlElement(name = "rolet")
    private List<GlfDefinitionRoleTranslation> roletTranslationList = Lists.newArrayList();

    public List<GlfDefinitionRoleTranslation> getRoletTranslationList() {
        return roletTranslationList;
    }

    public void setRoletTranslationList(List<GlfDefinitionRoleTranslation> roletTranslationList) {
        this.roletTranslationList = roletTranslationList;
    }

}
