/*
 * JAXB maps a programvalues XML element to this holder, with each repeated pv child becoming one
 * GlfDefinitionProgramValue.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionProgramValue;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "programvalues")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramValuesTable {

    /**
     * Begins empty, so no pv children means an empty list rather than null. The list returned by
     * the getter is the stored one, and the setter replaces it entirely, null allowed.
     */
    @XmlElement(name = "pv")
    private List<GlfDefinitionProgramValue> definitionProgramValueList = Lists.newArrayList();

    /**
     * get getDefinitionProgramValueList
     */
    public List<GlfDefinitionProgramValue> getDefinitionProgramValueList() {
        return this.definitionProgramValueList;
    }

    /**
     * set setDefinitionProgramValueList
     */
    public void setDefinitionProgramValueList(List<GlfDefinitionProgramValue> definitionProgramValueList) {
        this.definitionProgramValueList = definitionProgramValueList;
    }

}
