/*
 * JAXB maps a programflags XML element to this holder, with one GlfDefinitionProgramFlag per
 * repeated pf child.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionProgramFlag;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "programflags")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramFlagsTable {

    /**
     * Initialised empty so that zero pf children give an empty list, not null. Callers that change
     * the returned list change the table itself, and a null passed to the setter is stored as is.
     */
    @XmlElement(name = "pf")
    private List<GlfDefinitionProgramFlag> definitionProgramFlagList = Lists.newArrayList();

    /**
     * get getDefinitionProgramFlagList
     */
    public List<GlfDefinitionProgramFlag> getDefinitionProgramFlagList() {
        return this.definitionProgramFlagList;
    }

    /**
     * set setDefinitionProgramFlagList
     */
    public void setDefinitionProgramFlagList(List<GlfDefinitionProgramFlag> definitionProgramFlagList) {
        this.definitionProgramFlagList = definitionProgramFlagList;
    }

}
