package com.sysavio.neptune.usermgmt.external.ldap.conf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Contains the LDAP query statements that are needed by a provider for its search operations.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProviderSearchConfiguration", propOrder = { "findAllQuery", "findByCriteriaQuery" })
public class ProviderSearchConfiguration {

    // JAXB marks this element required in the generated schema, but a null value still passes
    // through the setter unchecked.
    @XmlElement(required = true)
    protected LdapQuery findAllQuery;

    @XmlElement(required = true)
    protected LdapQuery findByCriteriaQuery;

    // Kept as a Boolean so an absent attribute stays null and can be told apart from an explicit
    // false.
    @XmlAttribute
    protected Boolean pagingSupported;

    /**
     * Obtains the query for finding all the entities.
     *
     * @return an instance of {@link LdapQuery}
     * @see #setFindAllQuery(LdapQuery)
     */
    public LdapQuery getFindAllQuery() {
        return findAllQuery;
    }

    /**
     * Assigns the query for finding all the entities.
     *
     * @param value
     *            an instance of {@link LdapQuery}
     * @see #getFindAllQuery()
     */
    public void setFindAllQuery(LdapQuery value) {
        findAllQuery = value;
    }

    /**
     * Obtains the query for finding entities by using search criteria.
     *
     * @return an instance of {@link LdapQuery}
     * @see #setFindByCriteriaQuery(LdapQuery)
     */
    public LdapQuery getFindByCriteriaQuery() {
        return findByCriteriaQuery;
    }

    /**
     * Assigns the query for finding entities by using search criteria.
     *
     * @param value
     *            an instance of {@link LdapQuery}
     * @see #getFindByCriteriaQuery()
     */
    public void setFindByCriteriaQuery(LdapQuery value) {
        findByCriteriaQuery = value;
    }

    /**
     * Verifies whether the queries supports paging.
     *
     * @return a boolean value, true if the queries supports paging. Null is treated the same as true
     * @see #setPagingSupported(Boolean)
     */
    public boolean isPagingSupported() {
        // An absent pagingSupported attribute means paging is on; only an explicit false turns it
        // off.
        if (pagingSupported == null) {
            return true;
        }
        return pagingSupported;
    }

    /**
     * Assigns a boolean flag indicating whether the queries support paging.
     *
     * @param value
     *            a boolean value, true if paging supported. A null value is treated the same as true
     * @see #isPagingSupported()
     */
    public void setPagingSupported(Boolean value) {
        pagingSupported = value;
    }

}
