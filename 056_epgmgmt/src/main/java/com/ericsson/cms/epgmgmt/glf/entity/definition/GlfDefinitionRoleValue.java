/*
 * Role value definition bound to XML root "rv". Its own fields come from the translation
 * superclass, and child "vt" elements fill a list of translations that JSON output does not
 * include.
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
@XmlRootElement(name = "rv")
@XmlAccessorType(XmlAccessType.FIELD)
public class GlfDefinitionRoleValue extends GlfDefinitionRoleValueTranslation {

    /**
     * The XML name is "vt" although the field is called roleTranslationList. It starts empty and
     * is replaced wholesale by the setter.
     */
    @JsonIgnore
    @XmlElement(name = "vt")
    private List<GlfDefinitionRoleValueTranslation> roleTranslationList = Lists.newArrayList();

    public List<GlfDefinitionRoleValueTranslation> getRoleTranslationList() {
        return roleTranslationList;
    }

    public void setRoleTranslationList(List<GlfDefinitionRoleValueTranslation> roleTranslationList) {
        this.roleTranslationList = roleTranslationList;
    }

}
