/*
 * JAXB binding of a query answer. queryRef names the query it answers, resultSetSize optionally
 * counts the results, and the single result element is held as an element reference. Field access
 * means JAXB reads and writes the fields directly, bypassing the accessors.
 */
package org.torvitro.schemas._130_8._2011.gis;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlType;

/** GIS QueryResult: the query answered, the result count and the result itself. */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryResultType", propOrder = {"basicQueryResultAbstract"})
public class QueryResultType {
    // Held as a JAXBElement so the element keeps its own name through a round trip. Any element
    // declared in ObjectFactory.NS for this reference can sit here, and null omits it.
    @XmlElementRef(name = "BasicQueryResultAbstract", namespace = ObjectFactory.NS, type = JAXBElement.class, required = false)
    protected JAXBElement<? extends BasicQueryResultAbstractType> basicQueryResultAbstract;
    @XmlAttribute(name = "queryRef", required = true)
    protected String queryRef;
    @XmlAttribute(name = "resultSetSize")
    protected BigInteger resultSetSize;

    public JAXBElement<? extends BasicQueryResultAbstractType> getBasicQueryResultAbstract() { return basicQueryResultAbstract; }
    public void setBasicQueryResultAbstract(JAXBElement<? extends BasicQueryResultAbstractType> value) { this.basicQueryResultAbstract = value; }
    public String getQueryRef() { return queryRef; }
    public void setQueryRef(String queryRef) { this.queryRef = queryRef; }
    public BigInteger getResultSetSize() { return resultSetSize; }
    public void setResultSetSize(BigInteger resultSetSize) { this.resultSetSize = resultSetSize; }
}
