/*
 * Builds the SQL condition text for one clause in three parts: the left side is the mapped column,
 * or for partial values a FORMATDATETIME expression; the middle is the operator from
 * SQLUtils.getSqlOperator with the clause's negate flag; the right side depends on the condition
 * value type. Literal values are checked or escaped per data type and passed to the matching
 * SQLUtils getCompareValue method, while mapped fields resolve a second column the same way. A
 * missing literal or mapped column is written into the text as a marker string instead of being
 * thrown.
 */
package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.EntityTableName;
import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * Build single clause sql 
 */
public class SingleClauseSQLBuilder {

    private Clause clause;

    /**
     * Simple constructor
     * 
     * @param clause
     */
    public SingleClauseSQLBuilder(final Clause clause) {
        this.clause = clause;
    }

    /**
     * Return the sql for the single clause as string
     * 
     * @return single clause as a string
     */
    public String build() {
        StringBuilder query = new StringBuilder();

        EntityMapping em = clause.getEntityMapping();
        EntityMappingDataTypeEnum emDT = em.getDataType();

        ConditionValueTypeEnum cvt = clause.getConditionValueType();

        RuleCompareOperatorEnum co = clause.getCompareOperator();

        // Booleans are always upper-cased so the column matches the 'Y' or 'N' literal from
        // getCompareValueBoolean whatever its stored case; strings only when the clause ignores
        // case.
        boolean upperStringValue = (emDT == EntityMappingDataTypeEnum.String 
                && clause.isIgnoreCase()) || emDT == EntityMappingDataTypeEnum.Boolean;

        if (cvt == ConditionValueTypeEnum.partialValue) {
            query.append(getPartialRowColumn(clause));
        } else {
            query.append(getRowColumn(em, upperStringValue));
        }

        // Example: an Int column with Equals, no negation and literal " 5 " builds alias.COLUMN =
        // 5.
        query.append(SQLUtils.getSqlOperator(co, clause.isNegate()));

        // A condition value type other than value, partialValue or mappedField leaves the text
        // ending after the operator.
        if ((cvt == ConditionValueTypeEnum.value) || (cvt == ConditionValueTypeEnum.partialValue)) {
            query.append(getConditionValue(emDT, co, cvt));
        }

        if (cvt == ConditionValueTypeEnum.mappedField) {
            query.append(getFieldName(co));
        }
        return query.toString();
    }

    private String getFieldName(final RuleCompareOperatorEnum co) {
        String appender;

        final EntityMapping emCol = clause.getCompareToMappedValue();
        if (emCol != null) {
            // Unlike the left side, a Boolean mapped column is not wrapped in UPPER here.
            boolean upperStringValue = (emCol.getDataType() == EntityMappingDataTypeEnum.String 
                    && clause.isIgnoreCase());

            final String mappedColumn = getRowColumn(emCol, upperStringValue);
            appender = SQLUtils.getCompareValueColumn(co, mappedColumn);
        } else {
            appender = "-MISSED-COLUMN-NAME-";
        }
        return appender;
    }

    private String getConditionValue(final EntityMappingDataTypeEnum emDT, 
            final RuleCompareOperatorEnum co, final ConditionValueTypeEnum conditionType) {
        String appender;
        // The literal is trimmed first; a data type not handled by the switch below leaves the
        // right side empty.
        String literalVal = StringUtils.trim(clause.getCompareToLiteralValue());
        if (literalVal == null) {
            appender = "-MISSED-LITERAL-VALUE-";
        } else {
            appender = "";
        }

        if (literalVal != null) {
            switch (emDT) {
                case Int:
                    // IsEmpty and NotEmpty skip the number check because they add no value; "1,2"
                    // passes, while "1,a" gives -BAD-INT-VALUE-.
                    if (co == RuleCompareOperatorEnum.IsEmpty || co == RuleCompareOperatorEnum.NotEmpty
                            || isNumberList(literalVal)) {
                        appender = SQLUtils.getCompareValueInt(co, literalVal);
                    } else {
                        appender = "-BAD-INT-VALUE-";
                    }
                    break;
                case String:
                    // Upper-casing happens before escaping so the literal lines up with
                    // UPPER(column) on the left; escapeSql doubles single quotes so the value
                    // stays inside its quotes.
                    appender = SQLUtils.getCompareValueString(co, StringEscapeUtils.escapeSql(clause.isIgnoreCase() 
                            ? literalVal.toUpperCase() : literalVal));
                    break;
                case DateTime:
                    // With conditionType partialValue, the date value is quoted as is, so "08:30"
                    // becomes '08:30' and compares against the HH:mm text built by
                    // getPartialRowColumn.
                    appender = SQLUtils.getCompareValueDate(co, StringEscapeUtils.escapeSql(literalVal), conditionType);
                    break;
                case Boolean:
                    appender = SQLUtils.getCompareValueBoolean(co, literalVal);
                    break;
                default:
                    break;
            }
        }
        return appender;
    }

    private static boolean isNumberList(final String value) {
        // Every trimmed comma-separated token must pass NumberUtils.isNumber. Empty tokens are
        // dropped by split, so a blank string has no tokens and is not a number list.
        String[] tokens = StringUtils.split(value, ',');
        for (String token : tokens) {
            if (!NumberUtils.isNumber(StringUtils.trim(token))) {
                return false;
            }
        }
        return tokens.length > 0;
    }

    private String getRowColumn(final EntityMapping em, final boolean upperStringValue) {
        String columnValue = getRowColumn(em);

        return upperStringValue ? "UPPER(" + columnValue + ")" : columnValue;
    }

    private String getRowColumn(final EntityMapping em) {
        return EntityTableName.getEntityMappingTableAliases().get(em.getTableName().trim().toUpperCase()) 
                + "." + em.getColumnName();
    }

    private String getPartialRowColumn(final Clause clause) {
        EntityMappingDataTypeEnum dataType = clause.getEntityMapping().getDataType();
        if (EntityMappingDataTypeEnum.DateTime.equals(dataType)) {
            final String template = "FORMATDATETIME(%s,'%s','en','%s')";
            switch (clause.getCompareOperator()) {
                case IsWeekend:
                case IsNotWeekend:
                    // the literal value holds the time zone used to resolve the day of week
                    return String.format(template, getRowColumn(clause.getEntityMapping()), "EEE",
                            StringEscapeUtils.escapeSql(clause.getCompareToLiteralValue()));
                default:
                    // Other operators compare the hour and minute rendered in UTC.
                    return String.format(template, getRowColumn(clause.getEntityMapping()), "HH:mm", "UTC");
            }

        }

        // Partial values on a non-DateTime column give an empty left side, so the condition starts
        // with the operator.
        return "";
    }
}
