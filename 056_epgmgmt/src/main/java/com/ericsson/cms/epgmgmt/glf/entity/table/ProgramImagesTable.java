/*
 * JAXB maps a programimages XML element to this holder, turning each repeated i child into one
 * GlfDefinitionProgramImage.
 */
package com.ericsson.cms.epgmgmt.glf.entity.table;

import com.ericsson.cms.epgmgmt.glf.entity.GlfDefinitionProgramImage;
import com.google.common.collect.Lists;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "programimages")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProgramImagesTable {

    /**
     * The empty initial list means a table without i children yields an empty list instead of
     * null. The getter returns the field itself, and the setter swaps it wholesale, accepting
     * null.
     */
    @XmlElement(name = "i")
    private List<GlfDefinitionProgramImage> definitionProgramImageList = Lists.newArrayList();

    /**
     * get getDefinitionProgramImageList
     */
    public List<GlfDefinitionProgramImage> getDefinitionProgramImageList() {
        return this.definitionProgramImageList;
    }

    /**
     * set setDefinitionProgramImageList
     */
    public void setDefinitionProgramImageList(List<GlfDefinitionProgramImage> definitionProgramImageList) {
        this.definitionProgramImageList = definitionProgramImageList;
    }

}
