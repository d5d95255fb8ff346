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
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@SequenceGenerator(name = "entityMappingSeq", sequenceName = "ENTITY_MAPPING_SEQ")
@Table(name = "Entity_Mapping")
@NamedQueries({
	@NamedQuery(name = "EntityMapping.findAll", 
			query = "SELECT p FROM EntityMapping p"),
	@NamedQuery(name = "EntityMapping.byName", 
			query = "SELECT p FROM EntityMapping p WHERE p.name = :NAME"),
	@NamedQuery(name = "EntityMapping.byTable", 
			query = "SELECT p FROM EntityMapping p WHERE p.tableName = :TABLENAME") })
@XmlRootElement
public class EntityMapping implements Serializable{

    /** Serial Version UID. */
    private static final long serialVersionUID = -760342933717150933L;

    /** The id of this mapping. */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "entityMappingSeq")
    @Column(name = "ID", unique = true, nullable = false)
    @XmlElement
    private long id;

    /** name. */
    @Column(name = "NAME", unique = true, nullable = false, length = 200)
    @XmlElement
    private String name;
    
    /** table name. */
    @Column(name = "TABLE_NAME", nullable = false, length = 200)
    @XmlElement
    private String tableName;
    
    /** column name. */
    @Column(name = "COLUMN_NAME", nullable = false, length = 200) 
    @XmlElement
    private String columnName;

    /** Alternate column name 1. */
    @Column(name = "ALT_COLUMN_NAME1", length = 200) 
    @XmlElement
    private String altColumnName1;

    /** Alternate column value 1. */
    @Column(name = "ALT_COLUMN_VALUE1", length = 200) 
    @XmlElement
    private String altColumnValue1;

    /** Alternate column name 2. */
    @Column(name = "ALT_COLUMN_NAME2", length = 200) 
    @XmlElement
    private String altColumnName2;

    /** Alternate column value 2. */
    @Column(name = "ALT_COLUMN_VALUE2", length = 200) 
    @XmlElement
    private String altColumnValue2;
    
    /** 
     * Data type of the column (to differentiate whether the data is String,
     * Integer or Date). In case if it is String, string operators are applied.
     * For Date and Integer, mathematics operators are applied.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "DATA_TYPE", nullable = false, length = 10)
    @XmlElement
    private EntityMappingDataTypeEnum dataType;
    
    /** Whether this mapping is allow to be use in filter criteria. */
    @Column(name = "ALLOW_AS_CRITERIA", nullable = false)
    @XmlElement
    private boolean allowAsCriteria;
    
    /** Whether this mapping is allow to be use in comparing with another column value. */
    @Column(name = "ALLOW_AS_PREDICATE", nullable = false)
    @XmlElement
    private boolean allowAsPredicate;
    
	/** 
	 * Returns the id.
	 *
	 * @return The id.
	 */
	public long getId() {
		return id;
	}
	
	/** 
	 * Returns the name.
	 *
	 * @return The name.
	 */
	public String getName() {
		return name;
	}
	
	/** 
	 * Returns the tableName.
	 *
	 * @return The tableName.
	 */
	public String getTableName() {
		return tableName;
	}
	
	/** 
	 * Returns the columnName.
	 *
	 * @return The columnName.
	 */
	public String getColumnName() {
		return columnName;
	}

	public String getAltColumnName1() {
		return altColumnName1;
	}

	public String getAltColumnValue1() {
		return altColumnValue1;
	}

	public String getAltColumnName2() {
		return altColumnName2;
	}

	public String getAltColumnValue2() {
		return altColumnValue2;
	}

	public EntityMappingDataTypeEnum getDataType() {
		return dataType;
	}
	
	public boolean isAllowAsCriteria() {
		return allowAsCriteria;
	}
	
	public boolean isAllowAsPredicate() {
		return allowAsPredicate;
	}
	

}
