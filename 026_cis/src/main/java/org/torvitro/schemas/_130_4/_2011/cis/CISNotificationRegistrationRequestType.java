/*
 * JAXB binding for a CIS notification registration request. It carries a list of callout targets
 * and one query element on top of the base message fields, and propOrder marshals them as callouts
 * first, then the query.
 */
package org.torvitro.schemas._130_4._2011.cis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

import org.torvitro.schemas._130_2._2008a.core.CalloutType;
import org.torvitro.schemas._130_2._2008a.core.MsgBaseType;
import org.torvitro.schemas._130_8._2011.gis.QueryAbstractType;

/** CIS notification registration: where to call out (Callout) and for which content (the query). */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CISNotificationRegistrationRequestType", propOrder = {"callout", "queryAbstract"})
public class CISNotificationRegistrationRequestType extends MsgBaseType {
    // Callout elements belong to the core namespace, not to this package's CIS namespace.
    @XmlElement(name = "Callout", namespace = "http://www.torvitro.org/schemas/130-2/2008a/core", required = true)
    protected List<CalloutType> callout;
    // An element reference and not a fixed element, so the actual tag (for example Query, a
    // substitute for QueryAbstract) decides which subtype is held, wrapped with its name in a
    // JAXBElement.
    @XmlElementRef(name = "QueryAbstract", namespace = "http://www.torvitro.org/schemas/130-8/2011/gis", type = JAXBElement.class)
    protected JAXBElement<? extends QueryAbstractType> queryAbstract;

    // There is no setter: callers add to the returned live list, which is created on first access,
    // so it never returns null.
    public List<CalloutType> getCallout() {
        if (callout == null) { callout = new ArrayList<CalloutType>(); }
        return callout;
    }
    public JAXBElement<? extends QueryAbstractType> getQueryAbstract() { return queryAbstract; }
    public void setQueryAbstract(JAXBElement<? extends QueryAbstractType> value) { this.queryAbstract = value; }
}
