package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

/**
 * The Class CopyToPredicate.<br>
 * For DateTime columns the literal value is used as the FORMATDATETIME pattern,
 * e.g. FORMATDATETIME(COLUMN, 'pattern','en', 'GMT').<br>
 * For String columns the literal value is "start;length" (length optional) and
 * a substring of the column is produced; a blank literal copies the column as is.<br>
 * Other columns are cast to VARCHAR.
 *
 */
@Entity
@DiscriminatorValue("CopyToPredicate")
public class CopyToPredicate extends UpdatePredicate {

    private static final long serialVersionUID = 1L;
    private static final String SQL_FORMAT = "substring(%s, %s, %s)";
    private static final String SQL_FORMAT_1 = "substring(%s, %s)";

    /**
     * CopyToPredicate constructor
     */
    public CopyToPredicate() {
        super();
        predicateValueType = PredicateValueTypeEnum.MAPPEDVALUE;
    }

    @Override
    public String getLiteralValueForSqlQuery() {

        switch (this.getEntityMapping().getDataType()) {
        case DateTime:
            return String.format("FORMATDATETIME(%s, '%s','en', 'GMT')", this.getEntityMapping().getColumnName(),
                    StringEscapeUtils.escapeSql(getLiteralValue()));
        case String:
            String[] value;
            if (StringUtils.isBlank(getLiteralValue())) {
                return this.getEntityMapping().getColumnName();
            } else {
                value = getLiteralValue().split(";");
                try {
                    if (value.length == 1 || StringUtils.isBlank(value[1])) {
                        return String.format(SQL_FORMAT_1, getEntityMapping().getColumnName(),
                                Integer.parseInt(value[0].trim()));
                    } else {
                        return String
                                .format(SQL_FORMAT, getEntityMapping().getColumnName(),
                                        Integer.parseInt(value[0].trim()), Integer.parseInt(value[1].trim()));
                    }
                } catch (NumberFormatException nfe) {
                    return PredicateConstants.MISSED_LITERAL_VALUE;
                }
            }
        default:
            return String.format("cast(%s AS VARCHAR)", this.getEntityMapping().getColumnName());
        }
    }
}
