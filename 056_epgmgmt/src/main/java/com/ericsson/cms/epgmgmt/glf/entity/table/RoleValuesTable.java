/*
 * JAXB maps a rolevalues XML element to this holder, binding each repeated rv child to one
 * GlfDefinitionRoleValue.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionRoleValue;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "rolevalues")
@XmlAccessorType(XmlAccessType.FIELD)
public class RoleValuesTable {

    /**
     * Initialised empty so a table with no rv children gives an empty list, not null. Changes to
     * the returned list change the table, and the setter stores whatever list it is given, null
     * included.
     */
    @XmlElement(name = "rv")
    private List<GlfDefinitionRoleValue> definitionRoleValueList = Lists.newArrayList();

    /**
     * get getDefinitionRoleValueList
     */
    public List<GlfDefinitionRoleValue> getDefinitionRoleValueList() {
        return this.definitionRoleValueList;
    }

    /**
     * set setDefinitionRoleValueList
     */
    public void setDefinitionRoleValueList(List<GlfDefinitionRoleValue> definitionRoleValueList) {
        this.definitionRoleValueList = definitionRoleValueList;
    }

}
