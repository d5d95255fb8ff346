/*
 * JAXB and Jackson mapping for a top-level category, bound to XML root "c", that holds nested "c"
 * children as subcategory objects. Its name, value and "ct" translation fields come from
 * GlfDefinitionProgramSubCategorie. Jackson leaves out null properties.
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
public class GlfDefinitionProgramCategorie extends GlfDefinitionProgramSubCategorie {

    /**
     * Nested "c" elements unmarshal here. The list starts empty, so adding needs no null check,
     * and it is hidden from JSON output.
     */
    @JsonIgnore
    @XmlElement(name = "c")
    private List<GlfDefinitionProgramSubCategorie> subCategorieList = Lists.newArrayList();

    public List<GlfDefinitionProgramSubCategorie> getSubCategorieList() {
        return subCategorieList;
    }

    public void setSubCategorieList(List<GlfDefinitionProgramSubCategorie> subCategorieList) {
        this.subCategorieList = subCategorieList;
    }

}
