package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import java.util.StringTokenizer;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Place holder to represent atomic conditions - when put together to form a complete
 * expression helps the client apply the predicate associated with the rule.
 * An atomic clause compares a mapped column against a literal value or another mapped
 * column using a comparison operator.
 * @see EntityMapping
 */
@Entity
@SequenceGenerator(name = "clauseSeq", sequenceName = "CLAUSE_SEQ")
@Table(name = "CLAUSE")
@XmlRootElement
public class Clause extends BaseEntity
{
    private static final long serialVersionUID = -7482030608645058782L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "clauseSeq")
    @Column(name = "ID", unique = true, nullable = false, precision = 19)
    @XmlElement
    private long id;

    // the column name that the clause will work on
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "ENTITY_MAPPING", nullable = false)
    @XmlElement
    private EntityMapping entityMapping;

    // operator used in simple clause between a value and predicate
    @Enumerated(EnumType.STRING)
    @Column(name = "COMPARE_OPERATOR", nullable = false)
    @XmlElement
    private RuleCompareOperatorEnum compareOperator;

    // operator used in joining the simple clause with previous one
    @Enumerated(EnumType.STRING)
    @Column(name = "JOIN_PREFIX", nullable = false)
    @XmlElement
    private RuleClauseJoinPrefixEnum joinPrefix;

    // to represent the type of value compared against, may be a literal or field
    @Enumerated(EnumType.STRING)
    @Column(name = "CONDITION_VALUE_TYPE", nullable = false)
    @XmlElement
    private ConditionValueTypeEnum conditionValueType;

    // literal value to compare against
    @Column(name = "LITERAL_VALUE")
    @XmlElement
    private String compareToLiteralValue;

    // mapped table column to compare against
    @OneToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "MAPPED_VALUE")
    @XmlElement
    private EntityMapping compareToMappedValue;
    
    /**
     * Stored but not read by the SQL building in this class.
     */
    @Column(name = "LAYER_NUMBER", nullable = false)
    @XmlElement
    private int layerNumber;
    
    /**
     * Rule sorts its clause list by this value, and that sets the order in which clauses are
     * joined.
     */
    @Column(name = "ORDERING", nullable = false)
    @XmlElement
    private int ordering;
    
    /**
     * Passed with the operator to RuleSqlGenerator.getSqlOperator, which builds the operator text.
     */
    @Column(name = "NEGATE", nullable = false)
    @XmlElement
    private boolean negate;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public EntityMapping getEntityMapping()
    {
        return entityMapping;
    }

    public void setEntityMapping(EntityMapping entityMapping)
    {
        this.entityMapping = entityMapping;
    }

    public RuleCompareOperatorEnum getCompareOperator()
    {
        return compareOperator;
    }

    public void setCompareOperator(RuleCompareOperatorEnum compareOperator)
    {
        this.compareOperator = compareOperator;
    }

    public RuleClauseJoinPrefixEnum getJoinPrefix()
    {
        return joinPrefix;
    }

    public void setJoinPrefix(RuleClauseJoinPrefixEnum joinPrefix)
    {
        this.joinPrefix = joinPrefix;
    }

    public ConditionValueTypeEnum getConditionValueType()
    {
        return conditionValueType;
    }

    public void setConditionValueType(ConditionValueTypeEnum conditionValueType)
    {
        this.conditionValueType = conditionValueType;
    }

    public String getCompareToLiteralValue()
    {
        return compareToLiteralValue;
    }

    public void setCompareToLiteralValue(String compareToLiteralValue)
    {
        this.compareToLiteralValue = compareToLiteralValue;
    }

    public EntityMapping getCompareToMappedValue()
    {
        return compareToMappedValue;
    }

    public void setCompareToMappedValue(EntityMapping compareToMappedValue)
    {
        this.compareToMappedValue = compareToMappedValue;
    }

    public int getLayerNumber()
    {
        return layerNumber;
    }

    public void setLayerNumber(int layerNumber)
    {
        this.layerNumber = layerNumber;
    }

    public int getOrdering()
    {
        return ordering;
    }

    public void setOrdering(int ordering)
    {
        this.ordering = ordering;
    }

    public boolean isNegate()
    {
        return negate;
    }

    public void setNegate(boolean negate)
    {
        this.negate = negate;
    }

    public static long getSerialversionuid()
    {
        return serialVersionUID;
    }

    /**
     * Get SQL query string for this Clause
     * 
     * @param isFirstClause whether no join prefix is to be prepended
     * @return the clause as SQL
     */
    public String getClauseAsSqlString(boolean isFirstClause) throws RuntimeException
    {
        // Output has the form [join] alias.column operator value, for example " AND t.COL = 'x'".
        StringBuilder query = new StringBuilder();

        // join prefix for front clauseSubQuery
        if (!isFirstClause)
        {
            RuleClauseJoinPrefixEnum jp = getJoinPrefix();
            // A null join prefix throws NullPointerException here, unless this is the first
            // clause.
            switch (jp)
            {
                case And:
                    query.append(" AND ");
                    break;
                case Or:
                    query.append(" OR ");
                    break;
                case Null:
                    break;
                default:
                    break;
            }
        }
        

        EntityMapping em = getEntityMapping();
        
        // The table name is trimmed and upper-cased before the alias lookup, so "stg_x " and
        // "STG_X" give the same alias. If no alias is found, the text "null" is appended.
        query.append(RuleSqlGenerator.getEntityMappingTableAliases().get(em.getTableName().trim().toUpperCase())).append(".").append(em.getColumnName());
        EntityMappingDataTypeEnum emDT = em.getDataType();
        RuleCompareOperatorEnum co = getCompareOperator();
        query.append(RuleSqlGenerator.getSqlOperator(co, isNegate()));
        
        ConditionValueTypeEnum cvt = getConditionValueType();
        switch (cvt)
        {
            case value:
                
                // Quotes are escaped before the null check, because escapeSqlLiteral returns null
                // for null input.
                String literalVal = escapeSqlLiteral(getCompareToLiteralValue());
                if (null == literalVal && (co == RuleCompareOperatorEnum.IsEmpty || co == RuleCompareOperatorEnum.NotEmpty))
                {
                    literalVal = "";
                }
                if (null != literalVal)
                {
                    // A null data type throws NullPointerException when the switch runs.
                    switch (emDT)
                    {
                        case String:
                        case Int:
                            query.append(getCompareValueString(co, literalVal));
                            break;
                        case DateTime:
                            query.append(getCompareValueDate(co, literalVal));
                            break;
                        default:
                            break;
                    }
                }
                else
                {
                    // A marker is written in place of a value, so the SQL will not parse and the
                    // missing value is easy to see.
                    query.append("-MISSED-LITERAL-VALUE-");
                }
                break;
            case mappedField:
                
                EntityMapping emCol = getCompareToMappedValue();
                if (null != emCol)
                {
                    // The mapped column is inserted bare, with no quoting, because it is a column
                    // reference.
                    query.append(RuleSqlGenerator.getEntityMappingTableAliases().get(emCol.getTableName().trim().toUpperCase())).append(".").append(emCol.getColumnName());
                }
                else
                {
                    query.append("-MISSED-COLUMN-NAME-");
                }
                break;
            default:
                break;
        }
        
        return query.toString();
    }

    /**
     * Doubles single quotes so a literal value can be embedded in a quoted SQL string
     * 
     * @param value
     * @return the escaped value, or null if value is null
     */
    static String escapeSqlLiteral(String value)
    {
        // For example, O'Brien becomes O''Brien.
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * prepare right hand side value string for a clause with atomic comparator of type operations on string/int type operand
     * 
     * @param co
     * @param value
     * @return
     */
    private String getCompareValueString(RuleCompareOperatorEnum co, String value)
    {
        switch (co)
        {
            case Equals:
            case NotEquals:
            case Like:
            case GreaterThan:
            case GreaterThanEqualsTo:
            case LessThan:
            case LessThanEqualsTo:
                // For example, Equals with abc gives 'abc'. Numbers are quoted as well.
                return "'" + value + "'";
            case Contains:
                // For example, Contains with abc gives '%abc%'. A % or _ inside the value still
                // acts as a wildcard.
                return "'%" + value + "%'";
            case StartsWith:
                return "'" + value + "%'";
            case EndsWith:
                return "'%" + value + "'";
            case IsEmpty:
            case NotEmpty:
                // The literal is ignored for these operators; IS NULL / IS NOT NULL take no value.
                return "";
            case In:
                return getInValueString(value);
            default:
                return "-BAD-OPR-FOR-SRING OR INT-";
        }
    }
    
    /**
     * prepare right hand side value string for clause with 'in' operator operand
     * 
     * @param value
     * @return
     */
    private String getInValueString(String value)
    {
        // For example, "a,b,c" gives ('a','b','c'). Empty tokens are skipped, and spaces are kept
        // inside the quotes.
        StringBuilder inClause = new StringBuilder("(");
        StringTokenizer st = new StringTokenizer(value, ",");
        int count = 0;
        // at most 1000 values are taken into the in list
        while (st.hasMoreTokens() && count++ < 1000)
        {
            inClause.append("'").append(st.nextToken()).append("'").append(",");
        }
        // This removes the trailing comma; a blank or comma-only value has none.
        if (inClause.lastIndexOf(",") >= 0)
        {
            inClause.delete(inClause.lastIndexOf(","), inClause.length());
        }
        inClause.append(")");
        return inClause.toString();
    }
    
    /**
     * prepare right hand side value string for a clause with atomic comparator of type operations on date type operand
     * 
     * @param co
     * @param value
     * @return
     */
    private String getCompareValueDate(RuleCompareOperatorEnum co, String value)
    {
        switch (co)
        {
            case Equals:
            case NotEquals:
            case GreaterThan:
            case GreaterThanEqualsTo:
            case LessThan:
            case LessThanEqualsTo:
                // The literal must match the format mask, for example 2020/01/31 13:05:00 +01:00.
                return "to_timestamp_tz('"+value+"','YYYY/MM/DD HH24:MI:SS TZH:TZM')";
            case Contains:
            case StartsWith:
            case Like:
            case EndsWith:
                return "-BAD-OPR-FOR-DATE-";
            case IsEmpty:
            case NotEmpty:
                return "";
            case In:
                // Each date in the list is quoted as a plain string, without to_timestamp_tz.
                return getInValueString(value);
            default:
                return "-BAD-OPR-FOR-DATE-";
        }
    }
}
