/*
 * Abstract GWT-serializable rule that holds an id, a name, an ordering, a list of clauses and a
 * list of predicates, and turns its clauses into a filter tree of the title-search model.
 * createTree walks a copy of the clauses in list order. Layer-0 clauses attach their conditions
 * straight to the root list node, while each run of consecutive deeper clauses sharing a group
 * number becomes one child list node. Each condition is built by loadUITitleFilterListNode, which
 * picks the node kind from the clause's condition value type and maps the compare operator through
 * the static operatorMapping table. createTree does not read the predicates.
 */
package com.ericsson.cms.epgmgmt.client.model;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.IUITitleFilterNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.ParamType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterConditionNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterFormulaNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterListNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterRHSFieldNode;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UITitleFilterValueNode;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiEntityMappingDataTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleCompareOperatorEnum;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiLogPredicate;
import com.ericsson.cms.epgmgmt.client.model.predicate.UiPredicate;
import com.ericsson.cms.epgmgmt.client.utils.CollectionUtils;
import com.google.common.collect.Maps;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Base rule class. P is the UiPredicate implementation.
 * 
 */
public abstract class UiRule<P extends UiPredicate> implements IsSerializable {

    /**
     * Section name passed to every condition node; the mapped-field node also receives it as the
     * section of its right-hand side.
     */
    private static final String SECTION_TYPE_EPG = "EPG";

    // internal unique identification
    private long                id;

    // human readable name of the rule
    private String              name;

    // clauses that make up this rule
    private List<UiClause>      clauses;

    // predicates of this rule, kept separately from the clauses
    private List<P>             predicates;

    // relative ordering with other rules for this type.
    private int                 ordering;

    /**
     * Static lookup from the UI compare operators to the search operators, shared by all rules and
     * filled once in the static block below with twelve entries.
     */
    private static Map<UiRuleCompareOperatorEnum, BaseOperator> operatorMapping = Maps
                                                                                       .newHashMap();

    static {
        operatorMapping.put(UiRuleCompareOperatorEnum.Equals,
                BaseOperator.EQUAL);
        operatorMapping.put(UiRuleCompareOperatorEnum.GreaterThan,
                BaseOperator.GREATERTHAN);
        operatorMapping.put(UiRuleCompareOperatorEnum.GreaterThanEqualsTo,
                BaseOperator.GREATERTHANEQUAL);
        operatorMapping.put(UiRuleCompareOperatorEnum.LessThan,
                BaseOperator.LESSTHAN);
        operatorMapping.put(UiRuleCompareOperatorEnum.LessThanEqualsTo,
                BaseOperator.LESSTHANEQUAL);
        operatorMapping.put(UiRuleCompareOperatorEnum.Contains,
                BaseOperator.CONTAINS);
        operatorMapping.put(UiRuleCompareOperatorEnum.In, BaseOperator.IN);
        operatorMapping.put(UiRuleCompareOperatorEnum.StartsWith,
                BaseOperator.STARTSWITH);
        operatorMapping
                .put(UiRuleCompareOperatorEnum.EndsWith, BaseOperator.ENDSWITH);
        operatorMapping
                .put(UiRuleCompareOperatorEnum.IsEmpty, BaseOperator.ISEMPTY);
        operatorMapping.put(UiRuleCompareOperatorEnum.IsWeekend,
                BaseOperator.ISWEEKEND);
        operatorMapping.put(UiRuleCompareOperatorEnum.IsNotWeekend,
                BaseOperator.ISNOTWEEKEND);
    }

    public UiRule() {

    }

    public UiRule(long id) {
        this.id = id;
    }

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the predicates
     */
    public List<P> getPredicates() {
        // Created lazily, so this getter never returns null, even after setPredicates(null). It
        // returns the field's own list, so adding to it changes the rule.
        if (predicates == null) {
            predicates = new ArrayList<P>();
        }
        return predicates;
    }

    /**
     * @param predicates
     *            the predicates to set
     */
    public void setPredicates(List<P> predicates) {
        this.predicates = predicates;
    }

    /**
     * @return the clauses
     */
    public List<UiClause> getClauses() {
        // Unlike getPredicates, no list is created here: this returns null until setClauses or
        // addClause has supplied one.
        return clauses;
    }

    /**
     * @param clauses
     *            the clauses to set
     */
    public void setClauses(List<UiClause> clauses) {
        this.clauses = clauses;
    }

    public void addClause(UiClause clause) {
        // Clauses are appended in call order, and createTree's grouping depends on that order.
        if (clauses == null) {
            clauses = new ArrayList<UiClause>();
        }
        clauses.add(clause);
    }

    /**
     * @return the ordering
     */
    public int getOrdering() {
        return ordering;
    }

    /**
     * @param ordering
     *            the ordering to set
     */
    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }

    /**
     * Returns null when there are no clauses, otherwise a root list node. Example: clauses [A
     * layer 0, B layer 1 group 1, C layer 1 group 1, D layer 1 group 2] give root{A, child{B, C},
     * child{D}}.
     */
    public IUITitleFilterNode createTree() {
        if (CollectionUtils.isEmpty(clauses)) {
            return null;
        } else {
            // Clauses are consumed here with remove(0), so the loop works on a copy and the rule's
            // own list stays untouched.
            List<UiClause> copy = new ArrayList<UiClause>(clauses);
            UITitleFilterListNode root = new UITitleFilterListNode();
            while (CollectionUtils.isNotEmpty(copy)) {
                UiClause c = copy.remove(0);
                if (c.getLayerNumber() == 0) {
                    // Every layer-0 clause sets the root operator, so the last such clause in list
                    // order decides it; any join prefix other than Or yields AND.
                    root.setUiRetOperator(c.getUiJoinPrefix() == UiRuleClauseJoinPrefixEnum.Or ? TitleFilterOperator.OR
                            : TitleFilterOperator.AND);
                    // A layer-0 clause without an entity mapping contributes only its join prefix.
                    // Deeper clauses get no such check, so they need a mapping.
                    if (c.getEntityMapping() != null) {
                        loadUITitleFilterListNode(root, c);
                    }
                } else {
                    // consecutive clauses of the same group form one child node
                    UITitleFilterListNode child = new UITitleFilterListNode();
                    // The child's operator comes from the first clause of its group; the join
                    // prefixes of the clauses pulled in after it are not read.
                    child.setUiRetOperator(c.getUiJoinPrefix() == UiRuleClauseJoinPrefixEnum.Or ? TitleFilterOperator.OR
                            : TitleFilterOperator.AND);
                    loadUITitleFilterListNode(child, c);
                    // Grouping looks only at the next clause's group number, not its layer, and
                    // stops at the first clause of another group. A group interrupted by other
                    // clauses therefore yields two children.
                    while (CollectionUtils.isNotEmpty(copy)
                            && copy.get(0).getGroupNumber() == c
                                    .getGroupNumber()) {
                        UiClause cc = copy.remove(0);
                        loadUITitleFilterListNode(child, cc);
                    }
                    root.addItem(child);
                }
            }
            return root;
        }
    }

    private void loadUITitleFilterListNode(
            UITitleFilterListNode uITitleFilterListNode,
            UiClause clause) {
        UITitleFilterConditionNode valueNode;
        // The condition's left-hand side is the entity mapping's id as a decimal string; for
        // example, id 42 gives "42".
        String entityId = Long.toString(clause.getEntityMapping().getId());
        String section = SECTION_TYPE_EPG;
        UIFieldType field = UIFieldType.EPG;
        BaseOperator baseOperator = convertToBaseOperator(clause
                .getUiCompareOperator());
        UiEntityMappingDataTypeEnum dataType = clause.getEntityMapping()
                .getDataType();

        // The mappedField and partialValue branches call dataType.toString() directly, so they
        // need a data type on the mapping; only the default branch accepts null.
        switch (clause.getUiConditionValueType()) {
            case mappedField: {
                valueNode = new UITitleFilterRHSFieldNode(entityId, section,
                        field, baseOperator, ParamType.COMPLEX,
                        clause.isIgnoreCase(), clause.isNegate(),
                        dataType.toString(),
                        Long.toString(clause.getCompareToMappedValue().getId()),
                        SECTION_TYPE_EPG, UIFieldType.EPG);
                break;
            }
            case partialValue: {
                valueNode = new UITitleFilterFormulaNode(entityId, section,
                        field, baseOperator,
                        clause.getCompareToLiteralValue(),
                        ParamType.PARTIALVALUE, clause.isIgnoreCase(),
                        clause.isNegate(), dataType.toString());
                break;
            }
            default: {
                String value = clause.getCompareToLiteralValue();
                // By default the condition has a single literal value. For In, the literal is
                // split on commas without trimming, and trailing empty parts are dropped: "a, b,"
                // gives ["a", " b"].
                String[] values = new String[] { value };
                if (clause.getUiCompareOperator() == UiRuleCompareOperatorEnum.In) {
                    values = value.split(",");
                }
                String dataTypeString = dataType == null ? null : dataType
                        .toString();
                valueNode = new UITitleFilterValueNode(entityId, section,
                        field, baseOperator, Arrays.asList(values),
                        ParamType.VALUE, clause.isIgnoreCase(),
                        clause.isNegate(), dataTypeString);
                break;
            }
        }

        uITitleFilterListNode.addItem(valueNode);
    }

    private static BaseOperator convertToBaseOperator(
            UiRuleCompareOperatorEnum uiRuleCompareOperator) {
        // Any operator not put into operatorMapping comes back as null, and that null is passed on
        // into the condition node.
        return operatorMapping.get(uiRuleCompareOperator);
    }

    public UiLogPredicate getLogPredicate() {
        // Casts the first predicate, so the rule must hold at least one predicate and it must be a
        // UiLogPredicate. An empty list throws IndexOutOfBoundsException; any other type throws
        // ClassCastException.
        return (UiLogPredicate) getPredicates().get(0);
    }
}
