/*
 * Uses SQL written by the user as the update expression. The literal must be a JSON object, and
 * the text of its "sql" member is returned unchanged.
 */
package com.ericsson.cms.epgmgmt.entity.rule.predicate;

import com.ericsson.cms.epgmgmt.entity.enumeration.PredicateValueTypeEnum;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class UseExpressionPredicate.
 *
 */
@Entity
@DiscriminatorValue("UseExpressionPredicate")
public class UseExpressionPredicate extends UpdatePredicate {
    private static Logger logger = LoggerFactory.getLogger(UseExpressionPredicate.class);
    private static final long serialVersionUID = 1L;

    public UseExpressionPredicate() {
        super();
        predicateValueType = PredicateValueTypeEnum.LITERALVALUE;
    }

    @Override
    public String getLiteralValueForSqlQuery() {

        try {
            // Any exception while reading or querying the JSON is logged at debug level and
            // becomes the missing-literal marker.
            final ObjectNode jsonObj = JsonUtil.readObject(getLiteralValue(), ObjectNode.class);
            if (!jsonObj.has("sql")) {
                return PredicateConstants.MISSED_LITERAL_VALUE;
            }
            // Example: {"sql":"upper(TITLE)"} gives upper(TITLE). If "sql" is not a JSON string,
            // Jackson's textValue returns null.
            return jsonObj.get("sql").textValue();
        } catch (final Exception e) {
            logger.debug(e.getMessage(), e);
            return PredicateConstants.MISSED_LITERAL_VALUE;
        }
    }
}
