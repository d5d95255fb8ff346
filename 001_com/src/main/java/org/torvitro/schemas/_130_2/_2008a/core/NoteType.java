/*
 * Binds a status Note element with no attributes or children, whose whole text is the value field,
 * read and written unchanged.
 */
package org.torvitro.schemas._130_2._2008a.core;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/** Core:Note, a free text remark of a status code. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NoteType")
public class NoteType {
    @XmlValue
    protected String value;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
