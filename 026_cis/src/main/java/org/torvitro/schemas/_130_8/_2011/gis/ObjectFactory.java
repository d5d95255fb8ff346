/*
 * JAXB registry for the GIS package. It has plain factories for the query, result and filter types
 * and element declarations for QueryAbstract, its substitute Query, ServiceDataModel and the
 * abstract result head. The substitution link is what lets a Query element fill a QueryAbstract
 * reference such as the one in the registration request.
 */
package org.torvitro.schemas._130_8._2011.gis;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/** The elements and types of the SCTE 130-8 GIS schema that the code uses. */
@XmlRegistry
public class ObjectFactory {
    /**
     * Namespace for every element declared here.
     */
    static final String NS = "http://www.torvitro.org/schemas/130-8/2011/gis";

    public QueryType createQueryType() { return new QueryType(); }
    public QueryResultType createQueryResultType() { return new QueryResultType(); }
    public BasicQueryFilterType createBasicQueryFilterType() { return new BasicQueryFilterType(); }
    public BasicFilterElementType createBasicFilterElementType() { return new BasicFilterElementType(); }

    /**
     * Head element; the element reference in the registration request resolves against this
     * declaration and its substitutes.
     */
    @XmlElementDecl(namespace = NS, name = "QueryAbstract")
    public JAXBElement<QueryAbstractType> createQueryAbstract(QueryAbstractType value) {
        return new JAXBElement<QueryAbstractType>(new QName(NS, "QueryAbstract"), QueryAbstractType.class, value);
    }

    /**
     * Declared as a substitute for QueryAbstract, so a Query element is accepted wherever
     * QueryAbstract is referenced and is unmarshalled as QueryType.
     */
    @XmlElementDecl(namespace = NS, name = "Query", substitutionHeadNamespace = NS, substitutionHeadName = "QueryAbstract")
    public JAXBElement<QueryType> createQuery(QueryType value) {
        return new JAXBElement<QueryType>(new QName(NS, "Query"), QueryType.class, value);
    }

    /**
     * A string-valued element, with no bound type.
     */
    @XmlElementDecl(namespace = NS, name = "ServiceDataModel")
    public JAXBElement<String> createServiceDataModel(String value) {
        return new JAXBElement<String>(new QName(NS, "ServiceDataModel"), String.class, value);
    }

    /**
     * The value's type is abstract, so an instance must be a concrete subclass when marshalled.
     */
    @XmlElementDecl(namespace = NS, name = "BasicQueryResultAbstract")
    public JAXBElement<BasicQueryResultAbstractType> createBasicQueryResultAbstract(BasicQueryResultAbstractType value) {
        return new JAXBElement<BasicQueryResultAbstractType>(new QName(NS, "BasicQueryResultAbstract"), BasicQueryResultAbstractType.class, value);
    }
}
