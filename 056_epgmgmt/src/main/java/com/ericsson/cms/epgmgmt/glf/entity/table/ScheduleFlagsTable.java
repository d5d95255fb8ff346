/*
 * JAXB maps a scheduleflags XML element to this holder, with one GlfDefinitionScheduleFlag for
 * each repeated sf child.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.definition.GlfDefinitionScheduleFlag;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "scheduleflags")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleFlagsTable {

    /**
     * Starts as an empty list, so zero sf children read as empty rather than null. The getter
     * returns the live field; the setter overwrites it with the given list, null allowed.
     */
    @XmlElement(name = "sf")
    private List<GlfDefinitionScheduleFlag> definitionScheduleFlagList = Lists.newArrayList();

    /**
     * get getDefinitionScheduleFlagList
     */
    public List<GlfDefinitionScheduleFlag> getDefinitionScheduleFlagList() {
        return this.definitionScheduleFlagList;
    }

    /**
     * set setDefinitionScheduleFlagList
     */
    public void setDefinitionScheduleFlagList(List<GlfDefinitionScheduleFlag> definitionScheduleFlagList) {
        this.definitionScheduleFlagList = definitionScheduleFlagList;
    }

}
