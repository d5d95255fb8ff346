/*
 * Base class for predicates that shift a DateTime column by a duration written as
 * "days:hours:minutes:seconds". It turns the literal into a total number of seconds, and
 * subclasses wrap that number and the column name in the SQL expression they need. Any literal
 * that is blank or malformed gives the missing-literal marker instead of SQL. A column type other
 * than DateTime gives the unsupported-datatype marker.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;

/**
 * The Class AbstractDateUpdatePredicate.
 *
 */
public abstract class AbstractDateUpdatePredicate extends UpdatePredicate {

    private static final long serialVersionUID = 2074204402901273588L;

    /* (non-Javadoc)
     * @see UpdatePredicate#getLiteralValueForSqlQuery()
     */
    @Override
    public String getLiteralValueForSqlQuery() {
        // The literal is checked before the data type, so a blank literal on a non-date column
        // gives the missing-literal marker rather than the unsupported-datatype one.
        if (StringUtils.isNotBlank(getLiteralValue())) {
            if (this.getEntityMapping().getDataType() == EntityMappingDataTypeEnum.DateTime) {
                final long seconds;
                try {
                    seconds = getSeconds(getLiteralValue());
                } catch (final NumberFormatException e) {
                    return PredicateConstants.MISSED_LITERAL_VALUE;
                } catch (final ArrayIndexOutOfBoundsException e) {
                    return PredicateConstants.MISSED_LITERAL_VALUE;
                }
                return this.getSqlClause(seconds, this.getEntityMapping().getColumnName());
            } else {
                return PredicateConstants.DATATYPE_NOT_SUPPORTED;
            }
        } else {
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
    }

    // Literal is "days:hours:minutes:seconds"
    private long getSeconds(final String literal) {
        final String[] ss = literal.split(":");
        // Example: "1:2:3:4" gives 4 + 3*60 + 2*3600 + 1*86400 = 93784 seconds. Parts after the
        // fourth are ignored, and any part that is not a number throws NumberFormatException.
        return Long.parseLong(ss[3]) + TimeUnit.MINUTES.toSeconds(Long.parseLong(ss[2]))
                + TimeUnit.HOURS.toSeconds(Long.parseLong(ss[1])) + TimeUnit.DAYS.toSeconds(Long.parseLong(ss[0]));
    }

    /**
     * Gets the sql clause.
     *
     * @param seconds the seconds
     * @param columnName the column name
     *
     * @return the sql clause
     */
    protected abstract String getSqlClause(long seconds, String columnName);
}
