/*
 * JAXB maps a programcategories XML element to this holder, binding each repeated c child to one
 * GlfDefinitionProgramCategorie entry.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionProgramCategorie;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "programcategories")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramCategoriesTable {

    /**
     * Starts as an empty list, so a table with no c children reads as empty rather than null. The
     * getter hands out this live list, and the setter replaces it outright, null included.
     */
    @XmlElement(name = "c")
    private List<GlfDefinitionProgramCategorie> definitionProgramcategorieList = Lists.newArrayList();

    /**
     * get getDefinitionProgramcategorieList
     */
    public List<GlfDefinitionProgramCategorie> getDefinitionProgramcategorieList() {
        return this.definitionProgramcategorieList;
    }

    /**
     * set setDefinitionProgramcategorieList
     */
    public void setDefinitionProgramcategorieList(List<GlfDefinitionProgramCategorie> definitionProgramcategorieList) {
        this.definitionProgramcategorieList = definitionProgramcategorieList;
    }

}
