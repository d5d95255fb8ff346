/*
 * Root object of the exported guide: it marshals as GuideData with one required SlicerGuideData
 * child and an optional Spec_Version attribute, and JAXB reads the fields directly.
 */
package com.ericsson.cms.epgmgmt.export.bo;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GuideData", propOrder = {})
@XmlRootElement(name = "GuideData")
public class ProgramGuide {

    @XmlElement(name = "SlicerGuideData", required = true)
    protected SchemaTypeSGD slicerGuideData;

    @XmlAttribute(name = "Spec_Version")
    protected String specVersion;

    public SchemaTypeSGD getSlicerGuideData() {
        return slicerGuideData;
    }

    public void setSlicerGuideData(SchemaTypeSGD value) {
        this.slicerGuideData = value;
    }

    public String getSpecVersion() {
        // The 2.0 default comes only from this getter; with field access, a null specVersion is
        // still left out of marshalled XML.
        if (specVersion == null) {
            return "2.0";
        } else {
            return specVersion;
        }
    }

    public void setSpecVersion(String value) {
        this.specVersion = value;
    }

}
