/*
 * JAXB maps a programs XML element to this holder, one GlfProgram per repeated p child.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.GlfProgram;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "programs")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramsTable {

    /**
     * Empty by default, so zero p children give an empty list. The getter returns the stored list
     * itself; the setter replaces it, even with null.
     */
    @XmlElement(name = "p")
    private List<GlfProgram> programList = Lists.newArrayList();

    /**
     * get getProgramList
     */
    public List<GlfProgram> getProgramList() {
        return this.programList;
    }

    /**
     * set setProgramList
     */
    public void setProgramList(List<GlfProgram> programList) {
        this.programList = programList;
    }

}
