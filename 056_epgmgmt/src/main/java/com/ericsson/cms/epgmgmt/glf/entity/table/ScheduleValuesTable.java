/*
 * JAXB maps a schedulevalues XML element to this holder, turning each repeated sv child into one
 * GlfDefinitionScheduleValue.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionScheduleValue;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "schedulevalues")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleValuesTable {

    /**
     * Begins as an empty list, so a table without sv children yields an empty list, not null. The
     * returned list is the stored one, and the setter replaces it outright, accepting null.
     */
    @XmlElement(name = "sv")
    private List<GlfDefinitionScheduleValue> definitionScheduleValueList = Lists.newArrayList();

    /**
     * get getDefinitionScheduleValueList
     */
    public List<GlfDefinitionScheduleValue> getDefinitionScheduleValueList() {
        return this.definitionScheduleValueList;
    }

    /**
     * set setDefinitionScheduleValueList
     */
    public void setDefinitionScheduleValueList(List<GlfDefinitionScheduleValue> definitionScheduleValueList) {
        this.definitionScheduleValueList = definitionScheduleValueList;
    }

}
