/*
 * Binds the VOD 1.1 query result: the GIS base type's content followed by a list of core Content
 * elements.
 */
package org.torvitro.schemas._130_4._2011.cis.query;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.torvitro.schemas._130_2._2008a.core.ContentType;
import org.torvitro.schemas._130_8._2011.gis.BasicQueryResultAbstractType;

/** CIS query result for the VOD 1.1 data model: Content elements carrying the ADI in their Ext. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VOD11BasicQueryResultType", propOrder = {"content"})
public class VOD11BasicQueryResultType extends BasicQueryResultAbstractType {
    // The namespace is set here because Content belongs to the core schema, while this package
    // leaves local elements unqualified.
    @XmlElement(name = "Content", namespace = "http://www.torvitro.org/schemas/130-2/2008a/core")
    protected List<ContentType> content;

    // Lazily created and returned live, with no setter.
    public List<ContentType> getContent() {
        if (content == null) { content = new ArrayList<ContentType>(); }
        return content;
    }
}
