/*
 * Concrete JAXB query element. It inherits the required queryId and adds an optional unique
 * qualifier, an optional service data model, and any number of basic and advanced filters,
 * marshalled in the propOrder sequence. The two filter lists have no setters and are created on
 * first read, so code fills them through their getters.
 */
package org.torvitro.schemas._130_8._2011.gis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/** GIS Query: unique qualifier, service data model and the basic or advanced filters. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryType", propOrder = {"uniqueQualifier", "serviceDataModel", "basicQueryFilter", "advancedQueryFilter"})
public class QueryType extends QueryAbstractType {
    @XmlElement(name = "UniqueQualifier")
    protected UniqueQualifierType uniqueQualifier;
    // Null leaves ServiceDataModel out of the XML; a value must be a JAXBElement carrying that
    // element's name.
    @XmlElementRef(name = "ServiceDataModel", namespace = ObjectFactory.NS, type = JAXBElement.class, required = false)
    protected JAXBElement<String> serviceDataModel;
    @XmlElement(name = "BasicQueryFilter")
    protected List<BasicQueryFilterType> basicQueryFilter;
    @XmlElement(name = "AdvancedQueryFilter")
    protected List<AdvancedQueryFilterType> advancedQueryFilter;

    public UniqueQualifierType getUniqueQualifier() { return uniqueQualifier; }
    public void setUniqueQualifier(UniqueQualifierType uniqueQualifier) { this.uniqueQualifier = uniqueQualifier; }
    public JAXBElement<String> getServiceDataModel() { return serviceDataModel; }
    public void setServiceDataModel(JAXBElement<String> serviceDataModel) { this.serviceDataModel = serviceDataModel; }

    // A new QueryType, or an unmarshalled one without BasicQueryFilter elements, returns an empty
    // list here, never null. The list returned is the field itself.
    public List<BasicQueryFilterType> getBasicQueryFilter() {
        if (basicQueryFilter == null) { basicQueryFilter = new ArrayList<BasicQueryFilterType>(); }
        return basicQueryFilter;
    }

    public List<AdvancedQueryFilterType> getAdvancedQueryFilter() {
        if (advancedQueryFilter == null) { advancedQueryFilter = new ArrayList<AdvancedQueryFilterType>(); }
        return advancedQueryFilter;
    }
}
