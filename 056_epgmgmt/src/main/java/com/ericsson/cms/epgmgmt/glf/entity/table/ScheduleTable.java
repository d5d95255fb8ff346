/*
 * JAXB maps a schedules XML element to this holder, one GlfSchedule per repeated s child.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.GlfSchedule;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "schedules")
@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleTable {

    /**
     * Empty by default, so no s children give an empty list rather than null. The getter returns
     * the stored list itself; the setter replaces it, even with null.
     */
    @XmlElement(name = "s")
    private List<GlfSchedule> glfSchedules = Lists.newArrayList();

    /**
     * get getGlfSchedules
     */
    public List<GlfSchedule> getGlfSchedules() {
        return this.glfSchedules;
    }

    /**
     * set setGlfSchedules
     */
    public void setGlfSchedules(List<GlfSchedule> glfSchedules) {
        this.glfSchedules = glfSchedules;
    }

}
