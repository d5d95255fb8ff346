package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.hibernate.annotations.Type;

/**
 * DB entity class to hold the mappings between entity attributes and the actual persisted table columns.
 */
@Entity
@Table(name = "Entity_Mapping")
@NamedQueries({
	@NamedQuery(name = "EntityMapping.findAll", query = "SELECT p FROM EntityMapping p where p.partnerId = :PARTNER_ID ORDER BY p.displayOrder, p.id"),
	@NamedQuery(name = "EntityMapping.byName", query = "SELECT p FROM EntityMapping p WHERE p.partnerId = :PARTNER_ID and p.name = :NAME"),
	@NamedQuery(name = "EntityMapping.byTable", query = "SELECT p FROM EntityMapping p WHERE p.partnerId = :PARTNER_ID and p.tableName = :TABLENAME ORDER BY p.displayOrder, p.id")
})
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class EntityMapping implements Serializable {

    private static final long serialVersionUID = -760342933717150933L;

    @Id
    @TableGenerator(name = "entityMappingSeq", table = "SEQ_GENERATOR", pkColumnName = "SEQ_NAME", valueColumnName = "SEQ_NUMBER", pkColumnValue = "ENTITY_MAPPING", allocationSize = 50)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "entityMappingSeq")
    @Column(name = "ID", unique = true, nullable = false)
    @XmlElement
    private Long id;

    @Column(name = "NAME", unique = true, nullable = false, length = 200)
    @XmlElement
    private String name;

    @Column(name = "TABLE_NAME", nullable = false, length = 200)
    @XmlTransient
    private String tableName;

    @Column(name = "COLUMN_NAME", nullable = false, length = 200)
    @XmlTransient
    private String columnName;

    @Column(name = "ALT_COLUMN_NAME1", length = 200)
    @XmlTransient
    private String altColumnName1;

    @Column(name = "ALT_COLUMN_VALUE1", length = 200)
    @XmlTransient
    private String altColumnValue1;

    @Column(name = "ALT_COLUMN_NAME2", length = 200)
    @XmlTransient
    private String altColumnName2;

    @Column(name = "ALT_COLUMN_VALUE2", length = 200)
    @XmlTransient
    private String altColumnValue2;

    @Enumerated(EnumType.STRING)
    @Column(name = "DATA_TYPE", nullable = false, length = 10)
    @XmlTransient
    private EntityMappingDataTypeEnum dataType;

    @Column(name = "ALLOW_AS_CRITERIA", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlTransient
    private boolean allowAsCriteria;

    @Column(name = "ALLOW_AS_PREDICATE", nullable = false)
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @XmlTransient
    private boolean allowAsPredicate;

    @Column(name = "DISP_ORDER", nullable = false)
    @XmlTransient
    private int displayOrder;

    @Column(name = "MAX_LENGTH")
    @XmlTransient
    private int maxLength;

    @Column(name = "PARTNER_ID")
    @XmlTransient
    private long partnerId;

    @Column(name = "DISPLAY_NAME", length = 200)
    @XmlTransient
    private String displayName;

    /**
     * Gets id.
     *
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * Gets name.
     *
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * Gets table name.
     *
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Gets column name.
     *
     * @return the column name
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * Gets alt column name1.
     *
     * @return the alt column name1
     */
    public String getAltColumnName1() {
        return altColumnName1;
    }

    /**
     * Gets alt column value1.
     *
     * @return the alt column value1
     */
    public String getAltColumnValue1() {
        return altColumnValue1;
    }

    /**
     * Gets alt column name2.
     *
     * @return the alt column name2
     */
    public String getAltColumnName2() {
        return altColumnName2;
    }

    /**
     * Gets alt column value2.
     *
     * @return the alt column value2
     */
    public String getAltColumnValue2() {
        return altColumnValue2;
    }

    /**
     * Gets data type.
     *
     * @return the data type
     */
    public EntityMappingDataTypeEnum getDataType() {
        return dataType;
    }

    /**
     * Is allow as criteria.
     *
     * @return the boolean
     */
    public boolean isAllowAsCriteria() {
        return allowAsCriteria;
    }

    /**
     * Is allow as predicate.
     *
     * @return the boolean
     */
    public boolean isAllowAsPredicate() {
        return allowAsPredicate;
    }

    /**
     * Gets display order.
     *
     * @return the display order
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * Gets max length.
     *
     * @return the max length
     */
    public int getMaxLength() {
        return maxLength;
    }

    /**
     * Gets partner id.
     *
     * @return the partner id
     */
    public long getPartnerId() {
        return partnerId;
    }

    /**
     * Sets id.
     *
     * @param id the id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Sets name.
     *
     * @param name the name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets table name.
     *
     * @param tableName the table name
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Sets column name.
     *
     * @param columnName the column name
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * Sets alt column name1.
     *
     * @param altColumnName1 the alt column name1
     */
    public void setAltColumnName1(String altColumnName1) {
        this.altColumnName1 = altColumnName1;
    }

    /**
     * Sets alt column value1.
     *
     * @param altColumnValue1 the alt column value1
     */
    public void setAltColumnValue1(String altColumnValue1) {
        this.altColumnValue1 = altColumnValue1;
    }

    /**
     * Sets alt column name2.
     *
     * @param altColumnName2 the alt column name2
     */
    public void setAltColumnName2(String altColumnName2) {
        this.altColumnName2 = altColumnName2;
    }

    /**
     * Sets alt column value2.
     *
     * @param altColumnValue2 the alt column value2
     */
    public void setAltColumnValue2(String altColumnValue2) {
        this.altColumnValue2 = altColumnValue2;
    }

    /**
     * Sets data type.
     *
     * @param dataType the data type
     */
    public void setDataType(EntityMappingDataTypeEnum dataType) {
        this.dataType = dataType;
    }

    /**
     * Sets allow as criteria.
     *
     * @param allowAsCriteria the allow as criteria
     */
    public void setAllowAsCriteria(boolean allowAsCriteria) {
        this.allowAsCriteria = allowAsCriteria;
    }

    /**
     * Sets allow as predicate.
     *
     * @param allowAsPredicate the allow as predicate
     */
    public void setAllowAsPredicate(boolean allowAsPredicate) {
        this.allowAsPredicate = allowAsPredicate;
    }

    /**
     * Sets display order.
     *
     * @param displayOrder the display order
     */
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Sets max length.
     *
     * @param maxLength the max length
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Sets partner id.
     *
     * @param partnerId the partner id
     */
    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Gets display name.
     *
     * @return the display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Sets display name.
     *
     * @param displayName the display name
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
