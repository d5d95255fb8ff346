/*
 * JAXB binding for a CIS notification. It carries one query result element in the GIS namespace
 * and a noticeType attribute, on top of the base message fields.
 */
package org.torvitro.schemas._130_4._2011.cis;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.torvitro.schemas._130_2._2008a.core.MsgBaseType;
import org.torvitro.schemas._130_8._2011.gis.QueryResultType;

/** CIS notification sent to a registration's callouts: the notice type and the query result. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CISNotificationType", propOrder = {"queryResult"})
public class CISNotificationType extends MsgBaseType {
    // Optional element, null when it is absent.
    @XmlElement(name = "QueryResult", namespace = "http://www.torvitro.org/schemas/130-8/2011/gis")
    protected QueryResultType queryResult;
    // A free string with no enumeration check; it is null when the attribute is absent.
    @XmlAttribute(name = "noticeType")
    protected String noticeType;

    public QueryResultType getQueryResult() { return queryResult; }
    public void setQueryResult(QueryResultType queryResult) { this.queryResult = queryResult; }
    public String getNoticeType() { return noticeType; }
    public void setNoticeType(String noticeType) { this.noticeType = noticeType; }
}
