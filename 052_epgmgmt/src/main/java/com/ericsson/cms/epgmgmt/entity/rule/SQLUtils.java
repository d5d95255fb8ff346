package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.enumeration.ConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.RuleCompareOperatorEnum;

import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for SQL manipulation
 */
public class SQLUtils {

    /**
     * Matches three-letter English day names; getPartialRowColumn formats the column with "EEE" in
     * locale 'en' so its output fits this list.
     */
    private static final String WEEKEND = " IN ('Sat', 'Sun') ";

    /**
     * Get sql operator for compareOperator attribute based on negate flag
     *
     * @param co       comparison operator
     * @param isNegate true if need to negate else false
     * @return sql operator for the provided comparison operator and negate
     */
    public static String getSqlOperator(final RuleCompareOperatorEnum co, final boolean isNegate) {
        // The negated and plain switches are separate tables and must be kept in step when an
        // operator is added.
        if (isNegate) {
            switch (co) {
                case Equals:
                    return " != ";
                case NotEquals:
                    return " = ";
                case GreaterThan:
                    return " <= ";
                case GreaterThanEqualsTo:
                    return " < ";
                case LessThan:
                    return " >= ";
                case LessThanEqualsTo:
                    return " > ";
                case In:
                    return " NOT IN ";
                case IsEmpty:
                    return " IS NOT NULL ";
                case NotEmpty:
                    return " IS NULL ";
                case Contains:
                case EndsWith:
                case StartsWith:
                case Like:
                    return " NOT LIKE ";
                case IsWeekend:
                    // Weekend operators carry the whole comparison here; getCompareValueDate adds
                    // no value for them.
                    return " NOT " + WEEKEND;
                case IsNotWeekend:
                    return " IN ('Sat', 'Sun') ";
                default:
                    break;
            }
        } else {
            switch (co) {
                case Equals:
                    return " = ";
                case NotEquals:
                    return " != ";
                case GreaterThan:
                    return " > ";
                case GreaterThanEqualsTo:
                    return " >= ";
                case LessThan:
                    return " < ";
                case LessThanEqualsTo:
                    return " <= ";
                case In:
                    return " IN ";
                case IsEmpty:
                    return " IS NULL ";
                case NotEmpty:
                    return " IS NOT NULL ";
                case Contains:
                case EndsWith:
                case StartsWith:
                case Like:
                    return " LIKE ";
                case IsWeekend:
                    return WEEKEND;
                case IsNotWeekend:
                    return " NOT " + WEEKEND;
                default:
                    break;
            }
        }
        // No exception is thrown for an unmapped operator; the marker text goes into the SQL as
        // is.
        return "-BAD-OPR-";
    }

    /**
     * This function returns comparison value as a string for compareOperator attribute based on an Int value
     *
     * @param co    comparison operator
     * @param value comparison value
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getCompareValueInt(final RuleCompareOperatorEnum co, final String value) {
        // Int values are placed unquoted, except in patterns. Like passes the value untouched, so
        // the caller supplies any wildcards; Contains with "12" gives '%12%'.
        switch (co) {
            case Equals:
            case NotEquals:
            case GreaterThan:
            case GreaterThanEqualsTo:
            case LessThan:
            case LessThanEqualsTo:
            case Like:
                return value;
            case In:
                return getInValueInt(value);
            case IsEmpty:
            case NotEmpty:
                return "";
            case Contains:
                return "'%" + value + "%'";
            case EndsWith:
                return "'%" + value + "'";
            case StartsWith:
                return "'" + value + "%'";
            default:
                return "-BAD-OPR-FOR-INT-";
        }
    }

    /**
     * This function returns comparison value as a string for compareOperator attribute based on a string value
     *
     * @param co    comparison operator
     * @param value comparison value
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getCompareValueString(final RuleCompareOperatorEnum co, final String value) {
        // Values are wrapped in single quotes but not escaped here; SingleClauseSQLBuilder escapes
        // them first. StartsWith with "ABC" gives 'ABC%'.
        switch (co) {
            case Equals:
            case NotEquals:
            case GreaterThan:
            case GreaterThanEqualsTo:
            case LessThan:
            case LessThanEqualsTo:
            case Like:
                return "'" + value + "'";
            case In:
                return getInValueString(value);
            case IsEmpty:
            case NotEmpty:
                return "";
            case Contains:
                return "'%" + value + "%'";
            case EndsWith:
                return "'%" + value + "'";
            case StartsWith:
                return "'" + value + "%'";
            default:
                return "-BAD-OPR-FOR-SRING-";
        }
    }

    /**
     * This function returns comparison value as a string for compareOperator attribute based on a date value
     *
     * @param co            comparison operator
     * @param value         comparison value
     * @param conditionType the condition value type
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getCompareValueDate(final RuleCompareOperatorEnum co, final String value, final ConditionValueTypeEnum conditionType) {
        String time = value;
        // Only literal values are reshaped: the ISO 'T' separator becomes a space to fit the
        // pattern 'yyyy-MM-dd HH:mm:ss', read as UTC. Other types are quoted as given, e.g.
        // '14:30' against an HH:mm column part.
        if (StringUtils.isNotBlank(value) && conditionType == ConditionValueTypeEnum.value) {
            time = value.replace('T', ' ');
        }
        switch (co) {
            case Equals:
            case NotEquals:
            case GreaterThan:
            case GreaterThanEqualsTo:
            case LessThan:
            case LessThanEqualsTo:
                return conditionType == ConditionValueTypeEnum.value ? String.format("parsedatetime('%s UTC','yyyy-MM-dd HH:mm:ss z')", time) : "'" + time + "'";
            case In:
                return getInValueString(time);
            case IsEmpty:
            case NotEmpty:
                return "";
            case Contains:
            case EndsWith:
            case StartsWith:
            case Like:
                return "-BAD-OPR-FOR-DATE-";
            // The weekend test lives entirely in the operator, so no value follows it.
            case IsWeekend:
            case IsNotWeekend:
                return "";
            default:
                return "-BAD-OPR-FOR-DATE-";
        }
    }

    /**
     * This function returns comparison value as a string for compareOperator attribute based on a boolean value
     *
     * @param co    comparison operator
     * @param value comparison value
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getCompareValueBoolean(final RuleCompareOperatorEnum co, final String value) {
        String litValue = "";
        switch (co) {
            case Equals:
            case NotEquals:
                // Case-insensitive true, y or 1 give 'Y'; anything else, null included, gives 'N'.
                // The column side is wrapped in UPPER, so stored lower-case flags still match.
                if ("true".equalsIgnoreCase(value) || "y".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value)) {
                    litValue = "Y";
                } else {
                    litValue = "N";
                }
                return "'" + litValue + "'";
            // Empty tests need no value; In and the pattern operators are not supported for
            // booleans.
            case IsEmpty:
                return litValue;
            case NotEmpty:
                return litValue;
            default:
                return "-BAD-OPR-FOR-BOOLEAN-";
        }
    }

    /**
     * This function returns comparison value as a string for compareOperator attribute based on another column instead of a literal value
     *
     * @param co    comparison operator
     * @param value comparison value
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getCompareValueColumn(final RuleCompareOperatorEnum co, final String value) {
        // The value is a column expression, so patterns are built with SQL concatenation: Contains
        // on T.COL gives '%' || T.COL || '%'.
        switch (co) {
            case Equals:
            case NotEquals:
            case GreaterThan:
            case GreaterThanEqualsTo:
            case LessThan:
            case LessThanEqualsTo:
            case Like:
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
                return "-BAD-OPR-FOR-COLUMN-";
        }
    }

    /**
     * This function returns comparison value as a integer string for IN compareOperator attribute
     * <br>
     * Return maximum allowed value of 1000 tokens only if more than that passed
     *
     * @param value comparison value
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getInValueInt(final String value) {
        // Splits on commas, keeping at most 1000 tokens and dropping the rest silently. Empty
        // tokens are skipped and tokens are not trimmed: "1, 2,,3" gives (1, 2,3). The value must
        // hold at least one token, otherwise lastIndexOf returns -1 and delete throws.
        final StringBuilder inClause = new StringBuilder("(");
        final StringTokenizer st = new StringTokenizer(value, ",");
        for (int count = 0; st.hasMoreTokens() && count < 1000; count++) {
            inClause.append(st.nextToken()).append(",");
        }

        inClause.delete(inClause.lastIndexOf(","), inClause.length());
        inClause.append(")");
        return inClause.toString();
    }

    /**
     * This function returns comparison value as a string for IN compareOperator attribute
     * <br>
     * Return maximum allowed value of 1000 tokens only if more than that passed
     *
     * @param value comparison value
     * @return correct sql returned as a string based on comparison operator
     */
    public static String getInValueString(final String value) {
        // Each token is quoted separately: "a,b" gives ('a','b'). Same 1000-token cap as
        // getInValueInt; a blank or comma-only value has no comma to drop.
        final StringBuilder inClause = new StringBuilder("(");
        final StringTokenizer st = new StringTokenizer(value, ",");
        for (int count = 0; st.hasMoreTokens() && count < 1000; count++) {
            inClause.append("'").append(st.nextToken()).append("'").append(",");
        }
        if (inClause.lastIndexOf(",") >= 0) {
            inClause.delete(inClause.lastIndexOf(","), inClause.length());
        }
        inClause.append(")");
        return inClause.toString();
    }
}
