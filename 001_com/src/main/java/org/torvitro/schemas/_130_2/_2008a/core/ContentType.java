/*
 * Binds a Content element with one optional Ext child, read and written as plain text.
 */
package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Core:Content; its Ext carries the content's metadata. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ContentType", propOrder = {"ext"})
public class ContentType {
    // When ext is null, the Ext element is left out.
    @XmlElement(name = "Ext")
    protected String ext;

    public String getExt() { return ext; }
    public void setExt(String ext) { this.ext = ext; }
}
