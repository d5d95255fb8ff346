/*
 * Abstract JAXB binding for query elements that holds only the queryId attribute. Its @XmlSeeAlso
 * makes a JAXB context built from this class also bind the concrete QueryType subclass, which adds
 * the query body.
 */
package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/** GIS QueryAbstract, the head of the query elements; carries the query id. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryAbstractType")
@XmlSeeAlso({QueryType.class})
public abstract class QueryAbstractType {
    @XmlAttribute(name = "queryId", required = true)
    protected String queryId;

    public String getQueryId() { return queryId; }
    public void setQueryId(String queryId) { this.queryId = queryId; }
}
