/*
 * Persists one condition of a rule and exports it as XML. A clause compares a mapped column with
 * either a literal value or a second mapped column, using a compare operator, an optional negation
 * and an AND/OR join prefix. getClauseAsSqlString turns it into a single SQL condition in three
 * steps: it looks up the column's table alias from RuleSqlGenerator, takes the operator text from
 * RuleSqlGenerator.getSqlOperator, and formats the right-hand side with a helper chosen by data
 * type and operator. Bad input throws no exception; instead, marker text such as
 * -BAD-VALUE-FOR-INT- is written into the SQL string. This class stores layer, group and ordering
 * numbers but never reads them itself.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.BaseEntity;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import java.math.BigDecimal;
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

import org.apache.commons.lang.StringUtils;

/*
 * EPG Management Rule Clause Entity
 */
@Entity
@SequenceGenerator(name = "clauseSeq", sequenceName = "CLAUSE_SEQ", allocationSize = 1)
@Table(name = "CLAUSE")
@XmlRootElement
public class Clause extends BaseEntity {

	private static final long serialVersionUID = -7482030608645058782L;

	/**
	 * Ids come from CLAUSE_SEQ with an allocation size of 1, so every insert draws exactly one
	 * sequence value.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "clauseSeq")
	@Column(name = "ID", unique = true, nullable = false, precision = 19)
	@XmlElement
	private long id;

	/**
	 * The left-hand column of the comparison. It is loaded eagerly because getClauseAsSqlString
	 * reads its table name, column name and data type. It must be set before SQL is generated.
	 */
	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "ENTITY_MAPPING", nullable = false)
	@XmlElement
	private EntityMapping entityMapping;


	/**
	 * Stored by constant name, so renaming a RuleCompareOperatorEnum constant leaves existing rows
	 * unreadable; the same holds for the two enum fields below.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "COMPARE_OPERATOR", nullable = false)
	@XmlElement
	private RuleCompareOperatorEnum compareOperator;



	@Enumerated(EnumType.STRING)
	@Column(name = "JOIN_PREFIX", nullable = false)
	@XmlElement
	private RuleClauseJoinPrefixEnum joinPrefix;

	/**
	 * Chooses the right-hand side: value reads compareToLiteralValue, and mappedField reads
	 * compareToMappedValue.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "CONDITION_VALUE_TYPE", nullable = false)
	@XmlElement
	private ConditionValueTypeEnum conditionValueType;

	/**
	 * For the In operator, this holds a comma-separated list such as "1,2,3".
	 */
	@Column(name = "LITERAL_VALUE")
	@XmlElement
	private String compareToLiteralValue;

	@OneToOne(fetch = FetchType.EAGER)
	@JoinColumn(name = "MAPPED_VALUE")
	@XmlElement
	private EntityMapping compareToMappedValue;

	/**
	 * Layer, ordering and group are persisted and exported, but getClauseAsSqlString ignores them.
	 */
	@Column(name = "LAYER_NUMBER", nullable = false)
	@XmlElement
	private int layerNumber;

	@Column(name = "ORDERING", nullable = false)
	@XmlElement
	private int ordering;

	@Column(name = "GROUP_NUMBER", nullable = false)
	@XmlElement
	private int groupNumber;

	/**
	 * Passed along with the operator to RuleSqlGenerator.getSqlOperator, which builds the operator
	 * text.
	 */
	@Column(name = "NEGATE", nullable = false)
	@XmlElement
	private boolean negate;

	/**
	 * The column allows null; isIgnoreCase reads a NULL stored here as false, so the comparison is
	 * case-sensitive.
	 */
	@Column(name = "IGNORECASE", nullable = true)
	@XmlElement
	private Boolean ignoreCase;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public EntityMapping getEntityMapping() {
		return entityMapping;
	}

	public void setEntityMapping(EntityMapping entityMapping) {
		this.entityMapping = entityMapping;
	}

	public RuleCompareOperatorEnum getCompareOperator() {
		return compareOperator;
	}

	public void setCompareOperator(RuleCompareOperatorEnum compareOperator) {
		this.compareOperator = compareOperator;
	}

	public RuleClauseJoinPrefixEnum getJoinPrefix() {
		return joinPrefix;
	}

	public void setJoinPrefix(RuleClauseJoinPrefixEnum joinPrefix) {
		this.joinPrefix = joinPrefix;
	}

	public ConditionValueTypeEnum getConditionValueType() {
		return conditionValueType;
	}

	public void setConditionValueType(ConditionValueTypeEnum conditionValueType) {
		this.conditionValueType = conditionValueType;
	}

	public String getCompareToLiteralValue() {
		return compareToLiteralValue;
	}

	public void setCompareToLiteralValue(String compareToLiteralValue) {
		this.compareToLiteralValue = compareToLiteralValue;
	}

	public EntityMapping getCompareToMappedValue() {
		return compareToMappedValue;
	}

	public void setCompareToMappedValue(EntityMapping compareToMappedValue) {
		this.compareToMappedValue = compareToMappedValue;
	}

	public int getLayerNumber() {
		return layerNumber;
	}

	public void setLayerNumber(int layerNumber) {
		this.layerNumber = layerNumber;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public int getOrdering() {
		return ordering;
	}

	public void setOrdering(int ordering) {
		this.ordering = ordering;
	}

	public boolean isNegate() {
		return negate;
	}

	public void setNegate(boolean negate) {
		this.negate = negate;
	}

	public boolean isIgnoreCase() {
		return Boolean.TRUE.equals(ignoreCase);
	}

	/**
	 * Takes a primitive, so it can never store null; a null value can only come from a loaded row
	 * or from XML.
	 */
	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/*
	 * BELOW ARE UTILITY METHODS USED TO GENERATE THE RULE WHERE CLAUSE
	 */
	/**
	 * Returns Join Prefix enum as String
	 * 
	 * @return the SQL join operator surrounded by spaces
	 */
	public String getJoinPrefixAsString() {
		// Or gives " OR ", and every other prefix gives " AND ". A null prefix makes the switch
		// throw NullPointerException.
		switch (getJoinPrefix()) {
		case Or:
			return " OR ";
		default:
			return " AND ";
		}
	}

	/**
	 * Returns Clause As SQL String
	 * 
	 * @param appendOperator
	 *            whether to prefix the clause with its join operator
	 * @return the clause as an SQL condition
	 */
	public String getClauseAsSqlString(boolean appendOperator) {
		// When appendOperator is true, the join word comes first, as in " AND <alias>.COL..."
		// instead of "<alias>.COL...".
		StringBuilder query = new StringBuilder();
		if (appendOperator) {
			query.append(getJoinPrefixAsString());
		}
		final EntityMapping em = getEntityMapping();
		// The alias is looked up by the trimmed, upper-cased table name, so " station " and
		// "STATION" resolve to the same alias.
		String rowColumn = RuleSqlGenerator.getEntityMappingTableAliases().get(
				em.getTableName().trim().toUpperCase())
				+ "." + em.getColumnName();
		final EntityMappingDataTypeEnum emDT = em.getDataType();
		final RuleCompareOperatorEnum co = getCompareOperator();

		final ConditionValueTypeEnum cvt = getConditionValueType();
		// A null condition value type makes this switch throw NullPointerException.
		switch (cvt) {
		case value:
			// IsEmpty and NotEmpty take no value, so a missing literal counts as empty for them.
			final String literalVal = StringUtils
					.trim((co == RuleCompareOperatorEnum.IsEmpty || co == RuleCompareOperatorEnum.NotEmpty)
							? StringUtils.defaultString(getCompareToLiteralValue()) : getCompareToLiteralValue());
			// Only a missing literal with an operator other than IsEmpty or NotEmpty gets here;
			// the SQL then ends in -MISSED-LITERAL-VALUE- after the operator.
			if (literalVal == null) {
				query.append(rowColumn)
						.append(RuleSqlGenerator.getSqlOperator(co,
								isNegate())).append("-MISSED-LITERAL-VALUE-");
			} else {
				switch (emDT) {
				case Int:
					query.append(rowColumn)
							.append(RuleSqlGenerator.getSqlOperator(co,
									isNegate()))
							.append(getCompareValueInt(co, literalVal));
					break;
				case String:
					// With ignoreCase set, both sides are upper-cased, so the literal "abc"
					// matches a stored "ABC" through UPPER(col) and 'ABC'.
					rowColumn = isIgnoreCase() ? ("UPPER(" + rowColumn + ")")
							: rowColumn;
					query.append(rowColumn)
							.append(RuleSqlGenerator.getSqlOperator(co,
									isNegate()))
							.append(getCompareValueString(
									co,
									isIgnoreCase() ? literalVal.toUpperCase()
											: literalVal));
					break;
				case DateTime:
					query.append(rowColumn)
							.append(RuleSqlGenerator.getSqlOperator(co,
									isNegate()))
							.append(getCompareValueDate(co, literalVal));
					break;
				case Boolean:
					// The column is always upper-cased, so a stored 'y' or 'Y' both match the 'Y'
					// or 'N' literal built below.
					query.append("UPPER(").append(rowColumn).append(")")
							.append(RuleSqlGenerator.getSqlOperator(co, isNegate()))
							.append(getCompareValueBoolean(co, literalVal));
					break;
				}
			}
			break;
		case mappedField:
			final EntityMapping emCol = getCompareToMappedValue();
			if (emCol == null) {
				query.append(rowColumn)
						.append(RuleSqlGenerator.getSqlOperator(co,
								isNegate())).append("-MISSED-COLUMN-NAME-");
			} else {
				String mappedColumn = RuleSqlGenerator
						.getEntityMappingTableAliases()
						.get(emCol.getTableName().trim().toUpperCase())
						+ "." + emCol.getColumnName();
				// Case folding here depends on the data type of the compared-to column, not on the
				// left-hand column.
				if (emCol.getDataType() == EntityMappingDataTypeEnum.String) {
					rowColumn = isIgnoreCase() ? "UPPER(" + rowColumn + ")"
							: rowColumn;
					mappedColumn = isIgnoreCase() ? "UPPER(" + mappedColumn
							+ ")" : mappedColumn;
				}
				query.append(rowColumn)
						.append(RuleSqlGenerator.getSqlOperator(co,
								isNegate()))
						.append(getCompareValueColumn(co, mappedColumn));
			}
			break;
		}
		return query.toString();
	}

	/**
	 * Doubles single quotes so the value stays inside an SQL string literal.
	 */
	private String escapeSqlLiteral(final String value) {
		// For example, O'Brien becomes O''Brien.
		return value == null ? null : value.replace("'", "''");
	}

	private boolean isNumericLiteral(final String value) {
		if (value == null) {
			return false;
		}
		try {
			// BigDecimal accepts forms such as "-3.5" and "1e3" and rejects "" and "12a";
			// surrounding spaces are trimmed first.
			new BigDecimal(value.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private boolean isNumericList(final String value) {
		// A value with no numeric tokens, such as "," or an empty string, yields no tokens and
		// is not numeric.
		StringTokenizer st = new StringTokenizer(value, ",");
		while (st.hasMoreTokens()) {
			if (!isNumericLiteral(st.nextToken())) {
				return false;
			}
		}
		// A fresh tokenizer is needed because the first one is used up. The method returns true
		// only when at least one token exists, so a list in which every token is numeric, such as
		// "1,2", passes.
		return new StringTokenizer(value, ",").hasMoreTokens();
	}

	private String getCompareValueInt(final RuleCompareOperatorEnum co,
			final String value) {
		switch (co) {
		case Like:
		case Equals:
		case NotEquals:
		case GreaterThan:
		case GreaterThanEqualsTo:
		case LessThan:
		case LessThanEqualsTo:
			// The value is checked but appended unquoted and untrimmed, so it must be a bare
			// number.
			if (!isNumericLiteral(value)) {
				return "-BAD-VALUE-FOR-INT-";
			}
			return value;
		case In:
			if (!isNumericList(value)) {
				return "-BAD-VALUE-FOR-INT-";
			}
			return getInValueInt(value);
		// Nothing follows the operator text for IsEmpty and NotEmpty.
		case IsEmpty:
		case NotEmpty:
			return "";
		case Contains:
			if (!isNumericLiteral(value)) {
				return "-BAD-VALUE-FOR-INT-";
			}
			// The numeric literal is wrapped in % and quoted, for example '%42%'.
			return "'%" + value + "%'";
		case EndsWith:
			if (!isNumericLiteral(value)) {
				return "-BAD-VALUE-FOR-INT-";
			}
			// For 42, EndsWith gives '%42' and StartsWith gives '42%'.
			return "'%" + value + "'";
		case StartsWith:
			if (!isNumericLiteral(value)) {
				return "-BAD-VALUE-FOR-INT-";
			}
			return "'" + value + "%'";
		default:
			return  "-BAD-OPR-FOR-SRING OR INT-";
		}

	}

	private String getCompareValueString(final RuleCompareOperatorEnum co,
			final String value) {
		// In receives the raw value because getInValueString escapes each token itself; otherwise
		// quotes would be doubled twice. For example, Contains with "it's" gives '%it''s%'.
		final String escaped = escapeSqlLiteral(value);
		switch (co) {
		case Like:
		case Equals:
		case NotEquals:
		case GreaterThan:
		case GreaterThanEqualsTo:
		case LessThan:
		case LessThanEqualsTo:
			return "'" + escaped + "'";
		case In:
			return getInValueString(value);
		case IsEmpty:
		case NotEmpty:
			return "";
		case Contains:
			return "'%" + escaped + "%'";
		case EndsWith:
			return "'%" + escaped + "'";
		case StartsWith:
			return "'" + escaped + "%'";
		default:
			return  "-BAD-OPR-FOR-SRING OR INT-";

		}
	}

	/**
	 * The value here is a column expression, so patterns are joined with ||; Contains with B.COL
	 * gives '%' || B.COL || '%', and In gives "(B.COL)".
	 */
	private String getCompareValueColumn(final RuleCompareOperatorEnum co,
			final String value) {
		switch (co) {
		case Like:
		case Equals:
		case NotEquals:
		case GreaterThan:
		case GreaterThanEqualsTo:
		case LessThan:
		case LessThanEqualsTo:
			return value;
		case In:
			return getInValueInt(value);
		case IsEmpty:
		case NotEmpty:
			return "";
		case Contains:
			return "'%' || " + value + " || '%'";
		case EndsWith:
			return "'%' || " + value;
		case StartsWith:
			return value + " || '%'";
		default:
			return  "-BAD-OPR-FOR-SRING OR INT-";

		}
	}

	private String getInValueInt(final String value) {
		StringBuilder inClause = new StringBuilder("(");
		StringTokenizer st = new StringTokenizer(value, ",");
		// Keeps at most the first 1000 tokens and drops the rest; 1500 values yield 1000 entries.
		for (int count = 0; st.hasMoreTokens() && count < 1000; count++) {
			inClause.append(st.nextToken()).append(",");
		}
		// Remove last comma
		inClause.delete(inClause.lastIndexOf(","), inClause.length());
		inClause.append(")");
		return inClause.toString();
	}

	private String getInValueString(final String value) {
		StringBuilder inClause = new StringBuilder("(");
		StringTokenizer st = new StringTokenizer(value, ",");
		for (int count = 0; st.hasMoreTokens() && count < 1000; count++) {
			// Tokens are quoted and escaped but not trimmed, so "a, b" becomes ('a',' b').
			inClause.append("'").append(escapeSqlLiteral(st.nextToken())).append("'").append(",");
		}
		// Remove last comma; a blank or comma-only value has none.
		if (inClause.lastIndexOf(",") >= 0) {
			inClause.delete(inClause.lastIndexOf(","), inClause.length());
		}
		inClause.append(")");
		return inClause.toString();
	}

	private String getCompareValueDate(final RuleCompareOperatorEnum co,
			 String value) {
		if (value != null && value.length() > 0) {
			// Every 'T' becomes a space, turning the ISO form YYYY-MM-DDTHH:MI:SS into the layout
			// the timestamp format below expects.
			value = value.replace('T', ' ');
		}

		switch (co) {
		case Like:
		case Contains:
		case EndsWith:
		case StartsWith:
			return  "-BAD-OPR-FOR-DATE-";
		case Equals:
		case NotEquals:
		case GreaterThan:
		case GreaterThanEqualsTo:
		case LessThan:
		case LessThanEqualsTo:
			// Appending " UTC" and parsing with TZR makes the database read the text as a UTC
			// timestamp.
			return "to_timestamp_tz('" + escapeSqlLiteral(value)
					+ " UTC','YYYY-MM-DD HH24:MI:SS TZR')";
		case In:
			// An In list of dates is built as quoted text, with no timestamp conversion.
			return getInValueString(value);
		case IsEmpty:
		case NotEmpty:
			return "";
		default:
			return  "-BAD-OPR-FOR-DATE-";
		}
	}

	private String getCompareValueBoolean(final RuleCompareOperatorEnum co,
			 String value) {
		// Starts empty, and IsEmpty and NotEmpty return it unchanged.
		String litValue = "";
		switch (co) {
		case Equals:
		case NotEquals:
			// Only "true", "y" or "1", in any case, map to 'Y'; anything else, such as "yes" or
			// "0", maps to 'N'.
			if (value.equalsIgnoreCase("true")
					|| value.equalsIgnoreCase("y")
					|| value.equalsIgnoreCase("1"))
				litValue = "Y";
			else
				litValue = "N";

			return "'" + litValue + "'";
		case IsEmpty:
		case NotEmpty:
			// IsEmpty and NotEmpty give an empty value.
			return litValue;
		default:
			// Every operator other than Equals, NotEquals, IsEmpty and NotEmpty gets this marker
			// for Boolean columns.
			return  "-BAD-OPR-FOR-SRING OR INT-";
		}
	}
}
