/*
 * Narrows the inherited operator lists for group, string, number and date fields. Time and boolean
 * fields keep the lists from the base class. The base getOperators calls these overrides through
 * normal virtual dispatch.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;

import java.util.List;

/**
 * The operators EPG rules offer: those a rule clause can store (equals, the orderings, contains,
 * in, starts/ends with, is empty, weekend checks).
 */
public class RulesOperatorLimited extends BaseOperator {

    @Override
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        // Group fields lose the instance-count operators and keep only the empty check.
        SoArrayList list = new SoArrayList(obj);
        list.add(ISEMPTY);
        return list;
    }

    @Override
    protected List<BaseOperator> stringDataType(IFieldTreeObject obj) {
        // This is the base string list without the length, total length, regex and field-invalid
        // operators.
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(CONTAINS);
        list.add(IN);
        list.add(STARTSWITH);
        list.add(ENDSWITH);
        list.add(ISEMPTY);
        return list;
    }

    @Override
    protected List<BaseOperator> numberDataType(IFieldTreeObject obj) {
        // This is the base number list without FIELDINVALID.
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(LESSTHAN);
        list.add(GREATERTHAN);
        list.add(LESSTHANEQUAL);
        list.add(GREATERTHANEQUAL);
        list.add(IN);
        list.add(ISEMPTY);
        return list;
    }

    @Override
    protected List<BaseOperator> dateDataType(IFieldTreeObject obj) {
        // Dates keep the orderings and the weekend checks, but drop the today and time-of-day
        // comparisons and FIELDINVALID.
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(LESSTHAN);
        list.add(GREATERTHAN);
        list.add(LESSTHANEQUAL);
        list.add(GREATERTHANEQUAL);
        list.add(ISWEEKEND);
        list.add(ISNOTWEEKEND);
        list.add(ISEMPTY);
        return list;
    }
}
