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

/**
 * Stores information about fields which can be part of a 'clause' or 'predicate' of a 'rule'.
 * Clause consists of type atomic entity <entity field> <comparison operator> <user value> while a predicate
 * does not has a entity field, or contain such field in a sub-query
 */
@Entity
@Immutable
@SequenceGenerator(name = "entityMappingSeq", sequenceName = "ENTITY_MAPPING_SEQ")
@Table(name = "Entity_Mapping")
@NamedQueries(
{
        // The entity is @Immutable and has only getters, so rows are read from the table and never
        // changed through this class.
        @NamedQuery(name = "EntityMapping.findAll", query = "SELECT p FROM EntityMapping p"),
        @NamedQuery(name = "EntityMapping.byName", query = "SELECT p FROM EntityMapping p WHERE p.name = :NAME"),
        @NamedQuery(name = "EntityMapping.byTable", query = "SELECT p FROM EntityMapping p WHERE p.tableName = :TABLENAME")
})
@XmlRootElement
public class EntityMapping implements Serializable
{
    private static final long serialVersionUID = -760342933717150933L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "entityMappingSeq")
    @Column(name = "ID", unique = true, nullable = false)
    @XmlElement
    private long id;
    
    // a user friendly name for showing to the user while building a rule
    @Column(name = "NAME", unique = true, nullable = false, length = 200)
    @XmlElement
    private String name;

    // the database table name
    @Column(name = "TABLE_NAME", nullable = false, length = 200)
    @XmlElement
    private String tableName;

    // the table column
    @Column(name = "COLUMN_NAME", nullable = false, length = 200)
    @XmlElement
    private String columnName;

    // an optional alternate column name related to the underlying table
    @Column(name = "ALT_COLUMN_NAME1", length = 200)
    @XmlElement
    private String altColumnName1;

    // a value for the above alternate column name
    @Column(name = "ALT_COLUMN_VALUE1", length = 200)
    @XmlElement
    private String altColumnValue1;

    // a second optional alternate column name
    @Column(name = "ALT_COLUMN_NAME2", length = 200)
    @XmlElement
    private String altColumnName2;

    // a value for the second alternate column name
    @Column(name = "ALT_COLUMN_VALUE2", length = 200)
    @XmlElement
    private String altColumnValue2;

    // type of data stored in the above column such as string, number, date
    // please refer EntityMappingDataTypeEnum
    @Enumerated(EnumType.STRING)
    @Column(name = "DATA_TYPE", nullable = false, length = 10)
    @XmlElement
    private EntityMappingDataTypeEnum dataType;

    public long getId()
    {
        return this.id;
    }

    public String getName()
    {
        return name;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public String getAltColumnName1()
    {
        return altColumnName1;
    }

    public String getAltColumnValue1()
    {
        return altColumnValue1;
    }

    public String getAltColumnName2()
    {
        return altColumnName2;
    }

    public String getAltColumnValue2()
    {
        return altColumnValue2;
    }

    public EntityMappingDataTypeEnum getDataType()
    {
        return dataType;
    }
}
