/*
 * Declares the two CIS query result elements as substitutes for the GIS BasicQueryResultAbstract
 * element. A context that includes this package can then read either element where the abstract
 * one is expected. When a VOD30 or VOD11 result value is written in the head's place, it gets its
 * concrete element name.
 */
package org.torvitro.schemas._130_4._2011.cis.query;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** The CIS query result elements (substitutes of the GIS BasicQueryResultAbstract). */
@XmlRegistry
public class ObjectFactory {
    static final String NS = "http://www.torvitro.org/schemas/130-4/2011/cis/query";
    /**
     * GIS names only the namespace of the substitution head; this factory does not declare the
     * head itself.
     */
    static final String GIS = "http://www.torvitro.org/schemas/130-8/2011/gis";

    public VOD30BasicQueryResultType createVOD30BasicQueryResultType() { return new VOD30BasicQueryResultType(); }
    public VOD11BasicQueryResultType createVOD11BasicQueryResultType() { return new VOD11BasicQueryResultType(); }

    /**
     * The substitution head namespace and name must match the head element exactly, or JAXB will
     * not treat this element as its substitute.
     */
    @XmlElementDecl(namespace = NS, name = "VOD30BasicQueryResult", substitutionHeadNamespace = GIS, substitutionHeadName = "BasicQueryResultAbstract")
    public JAXBElement<VOD30BasicQueryResultType> createVOD30BasicQueryResult(VOD30BasicQueryResultType value) {
        return new JAXBElement<VOD30BasicQueryResultType>(new QName(NS, "VOD30BasicQueryResult"), VOD30BasicQueryResultType.class, value);
    }

    @XmlElementDecl(namespace = NS, name = "VOD11BasicQueryResult", substitutionHeadNamespace = GIS, substitutionHeadName = "BasicQueryResultAbstract")
    public JAXBElement<VOD11BasicQueryResultType> createVOD11BasicQueryResult(VOD11BasicQueryResultType value) {
        return new JAXBElement<VOD11BasicQueryResultType>(new QName(NS, "VOD11BasicQueryResult"), VOD11BasicQueryResultType.class, value);
    }
}
