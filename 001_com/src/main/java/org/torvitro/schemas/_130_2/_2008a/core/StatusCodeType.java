/*
 * Binds a StatusCode element: a required numeric class attribute and any number of Note children.
 */
package org.torvitro.schemas._130_2._2008a.core;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/** Core:StatusCode: the result class (0 = success) and its notes. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StatusCodeType", propOrder = {"note"})
public class StatusCodeType {
    @XmlElement(name = "Note")
    protected List<NoteType> note;
    // Named clazz because class is a Java keyword. BigInteger is the standard JAXB mapping of an
    // unbounded XML integer.
    @XmlAttribute(name = "class", required = true)
    protected BigInteger clazz;

    // Created lazily and returned live, so notes are added through this list.
    public List<NoteType> getNote() {
        if (note == null) { note = new ArrayList<NoteType>(); }
        return note;
    }
    public BigInteger getClazz() { return clazz; }
    public void setClazz(BigInteger clazz) { this.clazz = clazz; }
}
