package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.EntityMapping;

import javax.persistence.Entity;

import java.math.BigDecimal;

/**
 * <p>
 * The <code>ChangeCausingPredicate</code> entity represents an abstract top-level predicate.
 * It is used to provide abstraction for creating sub-classes that represent particular change-causing predicate.
 * </p>
 */
@Entity
public abstract class ChangeCausingPredicate extends Predicate {

    /**
     * <p>
     * Serial version UID.
     * </p>
     */
    private static final long serialVersionUID = 1L;

    /**
     * <p>
     * Return the EntityMapping. This method must be overridden by corresponding
     * sub classes.
     * </p>
     *
     * @return the EntityMapping object.
     */
    public abstract EntityMapping getEntityMapping();

    /**
     * <p>
     * Return the LiteralValue. This method must be overridden by corresponding
     * sub classes.
     * </p>
     *
     * @return the LiteralValue object.
     */
    public abstract String getLiteralValue();

    /**
     * <p>
     * Return the literal value for the field as the sql query expected format.
     * </p>
     *
     * @param type the data type
     * @return the literal value
     */
    public String getLiteralValueForSqlQuery(EntityMappingDataTypeEnum type) {
        // A null literal never reaches the switch and yields the "-MISSED-LITERAL-VALUE-" marker,
        // whatever the type; a null type passed here would throw from the switch.
        String literalVal = getLiteralValue();
        if (literalVal != null) {
            switch (type) {
            case Int:
                // Numeric text goes out unquoted and trimmed, so " 42 " becomes 42 and "1.5E3"
                // stays as written.
                if (isNumeric(literalVal)) {
                    return literalVal.trim();
                }
                // non-numeric text is passed on as a quoted literal
                return "'" + literalVal.replace("'", "''") + "'";
            // For example, O'Brien becomes 'O''Brien'.
            case String:
                // single quotes are doubled so the value stays inside the SQL string literal
                return "'" + literalVal.replace("'", "''") + "'";
            // An ISO value such as 2020-01-02T03:04:05 becomes 2020-01-02 03:04:05 and is read as
            // UTC by the Oracle format mask.
            case DateTime:
                // The null check here always holds, because null was handled above; only the
                // length test matters.
                if (literalVal != null && literalVal.length() > 0) {
                    literalVal = literalVal.replace('T', ' ');
                }
                // The value must match YYYY-MM-DD HH24:MI:SS once 'T' is replaced, or the database
                // rejects the conversion.
                return "to_timestamp_tz('" + literalVal.replace("'", "''") + " UTC','YYYY-MM-DD HH24:MI:SS TZR')";
            case Boolean:
                // Only "true", "y" and "1", in any case, map to 'Y'; any other text, including
                // empty, maps to 'N'.
                if (literalVal.equalsIgnoreCase("true") || literalVal.equalsIgnoreCase("y") || literalVal.equalsIgnoreCase("1")) {
                    return "'Y'";
                } else {
                    return "'N'";
                }
            // Callers get this marker text instead of an exception, so it ends up in the generated
            // SQL.
            default:
                return "-DATATYPE-NOT-SUPPORTED-";
            }
        }
        return "-MISSED-LITERAL-VALUE-";
    }

    /**
     * The check uses BigDecimal so that decimals and exponents count as numeric, not just
     * integers.
     */
    private static boolean isNumeric(String value) {
        try {
            new BigDecimal(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
