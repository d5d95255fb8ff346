/*
 * Flattens a two-level criteria editor (a root list of rows and nested lists) into an ordered list
 * of clauses. Rows directly under the root become layer-0 clauses in group 0. Each nested list is
 * numbered 1, 2 and so on by position, and its rows become layer-1 clauses in that group. Rows
 * with no left-hand field are skipped. When the root has no row of its own, a field-less carrier
 * clause is inserted first to record the root's join.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.PredicateList;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.PredicateRow;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.BaseOperator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.RhsType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.TitleFilterOperator;
import com.ericsson.cms.epgmgmt.client.model.UiClause;
import com.ericsson.cms.epgmgmt.client.model.UiEntityMapping;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiConditionValueTypeEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleClauseJoinPrefixEnum;
import com.ericsson.cms.epgmgmt.client.model.enumeration.UiRuleCompareOperatorEnum;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The clauses of a rule's criteria tree, as UiRule.createTree reads them back: the root's rows
 * are layer 0, each group's rows layer 1 with the group's number; a clause's join prefix is its
 * list's AND/OR. Fields are entity mappings, named by their id.
 */
public final class EPGPredicateListToClauseConvertor {

    /**
     * Editor operator to clause operator. An operator with no entry here maps to null in the
     * clause.
     */
    private static final Map<BaseOperator, UiRuleCompareOperatorEnum> OPERATORS =
            new HashMap<BaseOperator, UiRuleCompareOperatorEnum>();

    static {
        OPERATORS.put(BaseOperator.EQUAL, UiRuleCompareOperatorEnum.Equals);
        OPERATORS.put(BaseOperator.GREATERTHAN, UiRuleCompareOperatorEnum.GreaterThan);
        OPERATORS.put(BaseOperator.GREATERTHANEQUAL, UiRuleCompareOperatorEnum.GreaterThanEqualsTo);
        OPERATORS.put(BaseOperator.LESSTHAN, UiRuleCompareOperatorEnum.LessThan);
        OPERATORS.put(BaseOperator.LESSTHANEQUAL, UiRuleCompareOperatorEnum.LessThanEqualsTo);
        OPERATORS.put(BaseOperator.CONTAINS, UiRuleCompareOperatorEnum.Contains);
        OPERATORS.put(BaseOperator.IN, UiRuleCompareOperatorEnum.In);
        OPERATORS.put(BaseOperator.STARTSWITH, UiRuleCompareOperatorEnum.StartsWith);
        OPERATORS.put(BaseOperator.ENDSWITH, UiRuleCompareOperatorEnum.EndsWith);
        OPERATORS.put(BaseOperator.ISEMPTY, UiRuleCompareOperatorEnum.IsEmpty);
        OPERATORS.put(BaseOperator.ISWEEKEND, UiRuleCompareOperatorEnum.IsWeekend);
        OPERATORS.put(BaseOperator.ISNOTWEEKEND, UiRuleCompareOperatorEnum.IsNotWeekend);
    }

    private EPGPredicateListToClauseConvertor() {
    }

    /**
     * Ordering is the clause's index in the result at the moment it is added. For example, root
     * AND with row A plus a nested OR list with rows B and C gives A(layer 0, group 0, ordering 0,
     * And), B(layer 1, group 1, ordering 1, Or) and C(layer 1, group 1, ordering 2, Or).
     */
    public static List<UiClause> getClauseList(PredicateList root) {
        List<UiClause> clauses = new ArrayList<UiClause>();
        UiRuleClauseJoinPrefixEnum rootJoin = join(root.getOperator());
        boolean rootRow = false;
        int group = 0;
        for (Widget w : root.getChildrenPanel()) {
            if (w instanceof PredicateList) {
                PredicateList list = (PredicateList) w;
                // The counter increases for every nested list, even one that yields no clauses, so
                // group numbers follow list position and an empty list leaves a gap.
                group++;
                for (Widget c : list.getChildrenPanel()) {
                    if (c instanceof PredicateRow && ((PredicateRow) c).getLhsTreeObject() != null) {
                        clauses.add(clause((PredicateRow) c, join(list.getOperator()), 1, group, clauses.size()));
                    }
                }
            } else if (((PredicateRow) w).getLhsTreeObject() != null) {
                clauses.add(clause((PredicateRow) w, rootJoin, 0, 0, clauses.size()));
                rootRow = true;
            }
        }
        if (!rootRow && !clauses.isEmpty()) {
            // no condition of its own: a layer 0 clause without a field carries the root's AND/OR
            UiClause carrier = new UiClause();
            carrier.setUiJoinPrefix(rootJoin);
            // The carrier's ordering is the count before insertion. With two grouped clauses
            // already at orderings 0 and 1, the carrier gets 2 but sits at index 0.
            carrier.setOrdering(clauses.size());
            clauses.add(0, carrier);
        }
        return clauses;
    }

    private static UiClause clause(PredicateRow row, UiRuleClauseJoinPrefixEnum join, int layer, int group,
            int ordering) {
        UiClause clause = new UiClause();
        clause.setEntityMapping(mapping(row.getLhsTreeObject()));
        // The selected operator is also used below to choose how a partial value is read.
        BaseOperator operator = row.getOperatorList().getSelectedItem();
        clause.setUiCompareOperator(OPERATORS.get(operator));
        clause.setUiJoinPrefix(join);
        clause.setLayerNumber(layer);
        clause.setGroupNumber(group);
        clause.setOrdering(ordering);
        clause.setIgnoreCase(row.isIgnoreCase());
        clause.setNegate(row.isNot());
        RhsType rhs = row.getRhsType();
        // With a FIELD right-hand side, the clause compares against another mapping. With
        // PARTIALVALUE, weekend operators take the first entered value and every other operator
        // takes the time of day. In all other cases the values are joined by commas, so ["a", "b"]
        // becomes "a,b" and an empty list gives "".
        if (rhs == RhsType.FIELD) {
            clause.setUiConditionValueType(UiConditionValueTypeEnum.mappedField);
            clause.setCompareToMappedValue(mapping(row.getRhsTreeObject()));
        } else if (rhs == RhsType.PARTIALVALUE) {
            clause.setUiConditionValueType(UiConditionValueTypeEnum.partialValue);
            boolean weekend = BaseOperator.ISWEEKEND.equals(operator) || BaseOperator.ISNOTWEEKEND.equals(operator);
            clause.setCompareToLiteralValue(weekend ? first(row.getValue()) : row.getTimeOfDay());
        } else {
            clause.setUiConditionValueType(UiConditionValueTypeEnum.value);
            StringBuilder values = new StringBuilder();
            for (String v : row.getValue()) {
                if (values.length() > 0) {
                    values.append(',');
                }
                values.append(v);
            }
            clause.setCompareToLiteralValue(values.toString());
        }
        return clause;
    }

    private static String first(List<String> values) {
        // Returns null for a null or empty list, otherwise the first element.
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static UiEntityMapping mapping(IFieldTreeObject field) {
        // The tree object's field must be decimal text, otherwise parseLong throws
        // NumberFormatException. The returned mapping is built from that id alone.
        return field == null ? null : new UiEntityMapping(Long.parseLong(field.getField()));
    }

    private static UiRuleClauseJoinPrefixEnum join(TitleFilterOperator op) {
        // Any operator other than OR, including null, becomes And.
        return op == TitleFilterOperator.OR ? UiRuleClauseJoinPrefixEnum.Or : UiRuleClauseJoinPrefixEnum.And;
    }
}
