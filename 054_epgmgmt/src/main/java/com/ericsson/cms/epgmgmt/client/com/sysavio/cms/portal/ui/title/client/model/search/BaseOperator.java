/*
 * Keeps a registry of named criteria operators, filled once during static initialization, each
 * with flags about its right side. An instance made with the public constructor serves as an
 * operator provider instead. Its getOperators sends the field's data type through a visitor to one
 * of the protected list builders, and subclasses override these builders to narrow the lists.
 * Fields with no data type get the group-field list. Equality and hashing use the name alone.
 */
package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.BooleanDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.DateDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.FloatDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.IUIFieldDataTypeVisitor;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.IntegerDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.StringDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.TimeDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.google.gwt.user.client.rpc.IsSerializable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A criteria operator (its name is the TitleConstants key of its label) and, as an operator
 * provider, the operators a field offers by its data type. Operators are equal by name, so they
 * stay equal after RPC serialization.
 */
public class BaseOperator implements IsSerializable {

    /**
     * This map must be declared above the constants, because static initializers run in textual
     * order and op() puts into it. Declared after them, op would meet a null map. LinkedHashMap
     * keeps declaration order for values(). A repeated name would replace the earlier entry.
     */
    private static final Map<String, BaseOperator> ALL = new LinkedHashMap<String, BaseOperator>();

    /**
     * The arguments of op are the name, the parameter type, multiValued, suggestedValues and
     * rhsField. EQUAL accepts suggested values and a field on the right side. Of the operators
     * below, only IN is multi-valued, and only IN takes a LIST.
     */
    public static final BaseOperator EQUAL = op("equal", ParamType.VALUE, false, true, true);
    public static final BaseOperator LESSTHAN = op("lessThan", ParamType.VALUE, false, false, true);
    public static final BaseOperator GREATERTHAN = op("greaterThan", ParamType.VALUE, false, false, true);
    public static final BaseOperator LESSTHANEQUAL = op("lessThanEqual", ParamType.VALUE, false, false, true);
    public static final BaseOperator GREATERTHANEQUAL = op("greaterThanEqual", ParamType.VALUE, false, false, true);
    public static final BaseOperator CONTAINS = op("contains", ParamType.VALUE, false, false, true);
    public static final BaseOperator IN = op("in", ParamType.LIST, true, true, false);
    public static final BaseOperator STARTSWITH = op("startsWith", ParamType.VALUE, false, false, true);
    public static final BaseOperator ENDSWITH = op("endsWith", ParamType.VALUE, false, false, true);
    /**
     * ISEMPTY, FIELDINVALID and MISSINGCONTENT take ParamType.NONE, so hasRightSide returns false
     * for them.
     */
    public static final BaseOperator ISEMPTY = op("isEmpty", ParamType.NONE, false, true, false);
    public static final BaseOperator ISWEEKEND = op("isWeekend", ParamType.PARTIALVALUE, false, true, false);
    public static final BaseOperator ISNOTWEEKEND = op("isNotWeekend", ParamType.PARTIALVALUE, false, true, false);
    public static final BaseOperator LENGTHEQUALS = op("lengthEquals", ParamType.VALUE, false, false, false);
    public static final BaseOperator LENGTHLESSTHAN = op("lengthLessThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator LENGTHGREATERTHAN = op("lengthGreaterThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator TOTALLENGTHEQUALS = op("totalLengthEquals", ParamType.VALUE, false, false, false);
    public static final BaseOperator TOTALLENGTHLESSTHAN = op("totalLengthLessThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator TOTALLENGTHGREATERTHAN = op("totalLengthGreaterThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator NUMINSTANCESEQUAL = op("numInstancesEqual", ParamType.VALUE, false, false, false);
    public static final BaseOperator NUMINSTANCESGREATERTHAN = op("numInstancesGreaterThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator NUMINSTANCESLESSTHAN = op("numInstancesLessThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator REGEX = op("regex", ParamType.VALUE, false, false, false);
    public static final BaseOperator LESSTHANTODAY = op("lessThanToday", ParamType.VALUE, false, false, false);
    public static final BaseOperator GREATERTHANTODAY = op("greaterThanToday", ParamType.VALUE, false, false, false);
    public static final BaseOperator TIMEEQUALS = op("timeEquals", ParamType.VALUE, false, false, false);
    public static final BaseOperator TIMELESSTHAN = op("timeLessThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator TIMEGREATERTHAN = op("timeGreaterThan", ParamType.VALUE, false, false, false);
    public static final BaseOperator FIELDINVALID = op("fieldInvalid", ParamType.NONE, false, true, false);
    public static final BaseOperator MISSINGCONTENT = op("missingContent", ParamType.NONE, false, true, false);
    /**
     * EVALCHILDFIELDS is the only COMPLEX operator, and none of the list builders in this class
     * offers it.
     */
    public static final BaseOperator EVALCHILDFIELDS = op("evalChildFields", ParamType.COMPLEX, false, true, false);

    /**
     * These fields stay null and false on a provider instance, since only the private constructor
     * sets them.
     */
    private String name;
    private ParamType paramType;
    private boolean multiValued;
    private boolean suggestedValues;
    private boolean rhsField;

    /** An operator provider (no operator of its own). */
    public BaseOperator() {
    }

    /**
     * The constructor is private, so named operators come only from op(), and every one of them is
     * registered.
     */
    private BaseOperator(String name, ParamType paramType, boolean multiValued, boolean suggestedValues,
            boolean rhsField) {
        this.name = name;
        this.paramType = paramType;
        this.multiValued = multiValued;
        this.suggestedValues = suggestedValues;
        this.rhsField = rhsField;
    }

    private static BaseOperator op(String name, ParamType paramType, boolean multiValued,
            boolean suggestedValues, boolean rhsField) {
        BaseOperator o = new BaseOperator(name, paramType, multiValued, suggestedValues, rhsField);
        // The name is the registry key that lookup() later uses.
        ALL.put(name, o);
        return o;
    }

    /** Every operator, in declaration order. */
    public static Collection<BaseOperator> values() {
        // The result is a view backed by the registry map, not a copy.
        return ALL.values();
    }

    /** The operator of the given name, or null. */
    public static BaseOperator lookup(String operator) {
        // Returns null for an unknown name and for null.
        return ALL.get(operator);
    }

    public ParamType getParamType() {
        return paramType;
    }

    public boolean multiValued() {
        return multiValued;
    }

    /** Whether the value of this operator may be picked from the field's suggested values. */
    public boolean useSuggestedValues() {
        return suggestedValues;
    }

    /** Whether the right side may be another field instead of a value. */
    public boolean allowRhsField() {
        return rhsField;
    }

    /**
     * VALUE, LIST, PARTIALVALUE and COMPLEX all count as having a right side; only NONE does not.
     */
    public boolean hasRightSide() {
        return paramType != ParamType.NONE;
    }

    /** The operators the field offers: by its data type, or the complex ones for a group field. */
    public List<BaseOperator> getOperators(final IFieldTreeObject obj) {
        // obj must not be null. A null data type marks a group field, which gets the complex list.
        UIFieldDataType dataType = obj.getDataType();
        if (dataType == null) {
            return complexDataType(obj);
        }
        // The anonymous visitor cannot assign a local variable, so it hands its list back through
        // this holder. Each visit method adds exactly one list.
        final List<List<BaseOperator>> out = new ArrayList<List<BaseOperator>>();
        dataType.accept(new IUIFieldDataTypeVisitor() {
            public void visit(BooleanDataType aDataType) {
                out.add(booleanDataType(obj));
            }

            public void visit(IntegerDataType aDataType) {
                out.add(numberDataType(obj));
            }

            public void visit(FloatDataType aDataType) {
                out.add(numberDataType(obj));
            }

            public void visit(DateDataType aDataType) {
                out.add(dateDataType(obj));
            }

            public void visit(TimeDataType aDataType) {
                out.add(timeDataType(obj));
            }

            public void visit(StringDataType aDataType) {
                out.add(stringDataType(obj));
            }
        });
        // If accept calls none of the visit methods, the field gets an empty SoArrayList. For
        // example, an IntegerDataType reaches visit(IntegerDataType), then numberDataType, which
        // returns eight operators.
        return out.isEmpty() ? new SoArrayList(obj) : out.get(0);
    }

    /**
     * Group fields get only the empty check and the instance-count comparisons.
     */
    protected List<BaseOperator> complexDataType(IFieldTreeObject obj) {
        SoArrayList list = new SoArrayList(obj);
        list.add(ISEMPTY);
        list.add(NUMINSTANCESEQUAL);
        list.add(NUMINSTANCESGREATERTHAN);
        list.add(NUMINSTANCESLESSTHAN);
        return list;
    }

    /**
     * Strings get the largest list here: fourteen operators, in the order they are added below.
     */
    protected List<BaseOperator> stringDataType(IFieldTreeObject obj) {
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(CONTAINS);
        list.add(IN);
        list.add(STARTSWITH);
        list.add(ENDSWITH);
        list.add(ISEMPTY);
        list.add(LENGTHEQUALS);
        list.add(LENGTHLESSTHAN);
        list.add(LENGTHGREATERTHAN);
        list.add(TOTALLENGTHEQUALS);
        list.add(TOTALLENGTHLESSTHAN);
        list.add(TOTALLENGTHGREATERTHAN);
        list.add(REGEX);
        list.add(FIELDINVALID);
        return list;
    }

    /**
     * Integer and float fields share this list, which has eight operators.
     */
    protected List<BaseOperator> numberDataType(IFieldTreeObject obj) {
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(LESSTHAN);
        list.add(GREATERTHAN);
        list.add(LESSTHANEQUAL);
        list.add(GREATERTHANEQUAL);
        list.add(IN);
        list.add(ISEMPTY);
        list.add(FIELDINVALID);
        return list;
    }

    /**
     * Dates add today, time-of-day and weekend comparisons to the orderings, fourteen operators in
     * all.
     */
    protected List<BaseOperator> dateDataType(IFieldTreeObject obj) {
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(LESSTHAN);
        list.add(GREATERTHAN);
        list.add(LESSTHANEQUAL);
        list.add(GREATERTHANEQUAL);
        list.add(LESSTHANTODAY);
        list.add(GREATERTHANTODAY);
        list.add(TIMEEQUALS);
        list.add(TIMELESSTHAN);
        list.add(TIMEGREATERTHAN);
        list.add(ISWEEKEND);
        list.add(ISNOTWEEKEND);
        list.add(ISEMPTY);
        list.add(FIELDINVALID);
        return list;
    }

    /**
     * Time fields get the orderings and the empty check, without IN or FIELDINVALID.
     */
    protected List<BaseOperator> timeDataType(IFieldTreeObject obj) {
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(LESSTHAN);
        list.add(GREATERTHAN);
        list.add(LESSTHANEQUAL);
        list.add(GREATERTHANEQUAL);
        list.add(ISEMPTY);
        return list;
    }

    /**
     * Boolean fields get only equality and the empty check.
     */
    protected List<BaseOperator> booleanDataType(IFieldTreeObject obj) {
        SoArrayList list = new SoArrayList(obj);
        list.add(EQUAL);
        list.add(ISEMPTY);
        return list;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof lets an instance of a subclass equal a registered operator with the same
        // name. An instance with a null name, such as a provider, is unequal to every object.
        return o instanceof BaseOperator && name != null && name.equals(((BaseOperator) o).name);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: the same name gives the same hash, and a null name gives 0.
        return name == null ? 0 : name.hashCode();
    }

    /** The name, which is also the key of the operator's label. */
    @Override
    public String toString() {
        // Returns null on a provider instance.
        return name;
    }
}
