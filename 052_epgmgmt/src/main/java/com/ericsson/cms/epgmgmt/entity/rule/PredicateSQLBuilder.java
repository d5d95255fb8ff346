package com.ericsson.cms.epgmgmt.entity.rule;

import com.ericsson.cms.epgmgmt.entity.EntityTableName;
import com.ericsson.cms.epgmgmt.entity.enumeration.EntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.rule.predicate.ChangeCausingPredicate;

import org.apache.commons.lang.StringUtils;

public class PredicateSQLBuilder {

    private ChangeCausingPredicate predicate;

    /**
     * Constructor
     *
     * @param predicate
     */
    public PredicateSQLBuilder(final ChangeCausingPredicate predicate) {
        this.predicate = predicate;
    }

    /**
     * Create the appropriate set clause for SQL
     *
     * @param partnerType
     * @return set clause SQL
     */
    public String build(final PartnerTypeEnum partnerType) {
        final StringBuilder query = new StringBuilder();

        // The table name is trimmed and upper-cased so that it matches the alias map key regardless of case,
        // and is also used to build the prefixed target table name
        final String targetTableNameInPredicate = predicate.getMappedValue().getTableName().trim().toUpperCase();

        // Retrieving the table name prefix, if the partnerType is 'Receiver' then table prefix will be EXP_, if 'Provider' then STG_
        String tablePrefix = "";
        if (partnerType == PartnerTypeEnum.Receiver) {
            tablePrefix = "EXP_";
        } else if (partnerType == PartnerTypeEnum.Provider) {
            tablePrefix = "STG_";
        }
        final String targetTableName = tablePrefix + targetTableNameInPredicate;

        final String targetTableNameAlias = EntityTableName.getEntityMappingTableAliases().get(targetTableNameInPredicate);
        final String targetColumnName = predicate.getMappedValue().getColumnName();

        query.append(targetTableName).append(" ")
            .append(targetTableNameAlias).append(" SET ")
            .append(targetColumnName).append(" = ")
            .append(getValue());

        return query.toString();
    }

    private String getValue() {
        // truncate a non-blank value to the max length if we're saving it back to a string field
        if (predicate.getMappedValue().getDataType() == EntityMappingDataTypeEnum.String
            && StringUtils.isNotBlank(predicate.getLiteralValueForSqlQuery())) {
            return String.format("LEFT(%s, %d)", predicate.getLiteralValueForSqlQuery(), predicate.getMappedValue().getMaxLength());
        }

        return predicate.getLiteralValueForSqlQuery();
    }
}
