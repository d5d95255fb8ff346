/*
 * Builds a rule Clause entity from its data counterpart. Scalar fields are copied as they are, and
 * the two entity-mapping references are resolved through the mapping manager given at
 * construction.
 */
package com.ericsson.cms.epgmgmt.service;

import com.ericsson.cms.epgmgmt.entity.rule.Clause;

public class EntityCopier
{
    private final IEntityMappingManager entityMappingManager;

    public EntityCopier(final IEntityMappingManager entityMappingManager){
        this.entityMappingManager = entityMappingManager;
    }

    public Clause createClauseEntity(final com.ericsson.cms.epgmgmt.data.Clause clause) {
        Clause rClause = new Clause();
        rClause.setJoinPrefix(clause.getJoinPrefix());
        rClause.setCompareOperator(clause.getCompareOperator());
        rClause.setConditionValueType(clause.getConditionValueType());
        rClause.setCompareToLiteralValue(clause.getCompareToLiteralValue());
        rClause.setLayerNumber(clause.getLayerNumber());
        rClause.setNegate(clause.isNegate());
        rClause.setOrdering(clause.getOrdering());
        rClause.setGroupNumber(clause.getGroupNumber());
        rClause.setIgnoreCase(clause.isIgnoreCase());
        // The entity mapping and the compare-to mapped value are resolved separately, each with
        // its own manager lookup.
        rClause.setEntityMapping(this.entityMappingManager.getEntityMapping(clause.getEntityMapping()));
        rClause.setCompareToMappedValue(this.entityMappingManager.getEntityMapping(clause.getCompareToMappedValue()));
        return rClause;
    }

}
