/*
 * An enum of the comparison operators a Predicate may use. Each constant carries a ParamType for
 * the shape of the parameter it expects, and a multiField flag. Constants with no arguments get
 * VALUE and single-field; those with one argument set only the type; those with two set both.
 * lookUp resolves a name, invert maps an operator to its negation, and containsNot flags the
 * negated forms.
 */
package com.ericsson.cms.criteria;

import javax.xml.bind.annotation.XmlEnum;

/**
 * Define the logical operators to be supported in a Predicate statement, first
 * level comparison evaluation before applying a logical operator.
 *
 * EVALCHILDFIELDS - used to dig through ExpList fields to find the matching field (setting a predicate on a field
 * contained in a list of elements)
 *
 * Each operator declares the kind of parameter it expects ({@link ParamType})
 * and whether it applies to multiple fields.
 */
@XmlEnum
public enum LogicalOperator {

    /*
     * Core Query logical operators
     */
    EQUAL,
    LESSTHAN,
    GREATERTHAN,
    LESSTHANEQUAL,
    GREATERTHANEQUAL,
    /**
     * Declared with NONE. IN and NOTIN use LIST, BETWEEN uses RANGE, EVALCHILDFIELDS uses COMPLEX,
     * and every constant written without arguments gets VALUE.
     */
    ISEMPTY(ParamType.NONE),
    ISNOTEMPTY(ParamType.NONE),
    NOTEQUAL,
    CONTAINS,
    DOESNOTCONTAIN,
    LISTCONTAINS,
    DOESNOTLISTCONTAIN,
    IN(ParamType.LIST),
    NOTIN(ParamType.LIST),
    STARTSWITH,
    ENDSWITH,
    DOESNOTSTARTWITH,
    DOESNOTENDWITH,
    EVALCHILDFIELDS(ParamType.COMPLEX),
    LENGTHEQUALS,
    LENGTHLESSTHAN,
    LENGTHGREATERTHAN,
    REGEX,
    ISVALIDTIMECODE,
    GREATERTHANTODAY,
    LESSTHANTODAY,
    EQUALTOTODAY(ParamType.NONE),
    NOTEQUALTOTODAY(ParamType.NONE),
    CONTAINSUNPARSABLE(ParamType.NONE),
    NOTGREATERTHANTODAY,
    NOTLESSTHANTODAY,
    DOESNOTCONTAINUNPARSABLE(ParamType.NONE),
    FIELDINVALID(ParamType.NONE),
    TIER1EQUALS,
    TIER2EQUALS,
    TIER3EQUALS,
    TIER4EQUALS,
    MISSINGCONTENT(ParamType.NONE),
    NOTMISSINGCONTENT(ParamType.NONE),
    BETWEEN(ParamType.RANGE),


    /**
     * The six NUMINSTANCES and TOTALLENGTH operators are the only constants created with
     * multiField true, and each expects a VALUE parameter.
     */
    NUMINSTANCESEQUAL(true, ParamType.VALUE),
    NUMINSTANCESGREATERTHAN(true, ParamType.VALUE),
    NUMINSTANCESLESSTHAN(true, ParamType.VALUE),
    TOTALLENGTHGREATERTHAN(true,ParamType.VALUE),
    TOTALLENGTHLESSTHAN(true,ParamType.VALUE),
    TOTALLENGTHEQUALS(true,ParamType.VALUE),

    TIMEEQUALS,
    TIMELESSTHAN,
    TIMEGREATERTHAN,

    ISNULL(ParamType.NONE),
    ISNOTNULL(ParamType.NONE);

    /**
     * Both fields can be changed through public setters, and enum constants are single shared
     * instances, so such a change is seen by every user of that constant.
     */
    private boolean multiField;
    private ParamType paramType;


    private LogicalOperator(){
        this.setMultiField(false);
        this.setParamType(ParamType.VALUE);
    }


    private LogicalOperator(ParamType pt){
        this.setMultiField(false);
        this.setParamType(pt);
    }

    private LogicalOperator(boolean bool,ParamType pt){
        this.setMultiField(bool);
        this.setParamType(pt);
    }


    /**
     * Scans values() in order and compares names ignoring case, so "notin" returns NOTIN. A null
     * or unknown name matches nothing and throws IllegalArgumentException.
     */
    public static LogicalOperator lookUp(String operator) {
        LogicalOperator[] allOper = values();

        for (LogicalOperator oper : allOper) {
            if (oper.name().equalsIgnoreCase(operator)) {
                return oper;
            }
        }

        throw new IllegalArgumentException("No value found for " + operator);
    }

    public void setMultiField(boolean multiField){
        this.multiField = multiField;
    }

    public boolean isMultiField(){
        return multiField;
    }

    /**
     * Each listed operator maps to its negation, and applying invert twice returns the original.
     * Operators not listed, such as BETWEEN, REGEX and the TIME and LENGTH operators,
     * return themselves, so they are not negated.
     */
    public LogicalOperator invert() {
        // Ordering operators invert to the complementary bound, for example LESSTHAN to
        // GREATERTHANEQUAL rather than GREATERTHAN, and GREATERTHANEQUAL back to LESSTHAN.
        switch (this) {
            case EQUAL:
                return NOTEQUAL;
            case LESSTHAN:
                return GREATERTHANEQUAL;
            case GREATERTHAN:
                return LESSTHANEQUAL;
            case LESSTHANEQUAL:
                return GREATERTHAN;
            case GREATERTHANEQUAL:
                return LESSTHAN;
            case ISEMPTY:
                return ISNOTEMPTY;
            case ISNOTEMPTY:
                return ISEMPTY;
            case NOTEQUAL:
                return EQUAL;
            case CONTAINS:
                return DOESNOTCONTAIN;
            case DOESNOTCONTAIN:
                return CONTAINS;
            case LISTCONTAINS:
                return DOESNOTLISTCONTAIN;
            case DOESNOTLISTCONTAIN:
                return LISTCONTAINS;
            case IN:
                return NOTIN;
            case NOTIN:
                return IN;
            case STARTSWITH:
                return DOESNOTSTARTWITH;
            case DOESNOTSTARTWITH:
                return STARTSWITH;
            case ENDSWITH:
                return DOESNOTENDWITH;
            case DOESNOTENDWITH:
                return ENDSWITH;
            case GREATERTHANTODAY:
                return NOTGREATERTHANTODAY;
            case NOTGREATERTHANTODAY:
                return GREATERTHANTODAY;
            case LESSTHANTODAY:
                return NOTLESSTHANTODAY;
            case NOTLESSTHANTODAY:
                return LESSTHANTODAY;
            case CONTAINSUNPARSABLE:
                return DOESNOTCONTAINUNPARSABLE;
            case DOESNOTCONTAINUNPARSABLE:
                return CONTAINSUNPARSABLE;
            case MISSINGCONTENT:
                return NOTMISSINGCONTENT;
            case NOTMISSINGCONTENT:
                return MISSINGCONTENT;
            case EQUALTOTODAY:
                return NOTEQUALTOTODAY;
            case NOTEQUALTOTODAY:
                return EQUALTOTODAY;
            case ISNULL:
                return ISNOTNULL;
            case ISNOTNULL:
                return ISNULL;
            default:
                // Also covers EVALCHILDFIELDS, ISVALIDTIMECODE, FIELDINVALID, the TIER,
                // NUMINSTANCES and TOTALLENGTH operators, which all come back unchanged.
                return this;
        }
    }

    public boolean containsNot() {
        // True for twelve constants, each the invert of a positive operator. ISNOTNULL is not
        // among them and returns false, even though invert pairs it with ISNULL.
        switch (this) {
            case ISNOTEMPTY:
            case NOTEQUAL:
            case DOESNOTCONTAIN:
            case DOESNOTLISTCONTAIN:
            case NOTIN:
            case DOESNOTSTARTWITH:
            case DOESNOTENDWITH:
            case NOTGREATERTHANTODAY:
            case NOTLESSTHANTODAY:
            case DOESNOTCONTAINUNPARSABLE:
            case NOTMISSINGCONTENT:
            case NOTEQUALTOTODAY:
                return true;
            default:
                return false;
        }
    }


    public ParamType getParamType() {
        return paramType;
    }


    public void setParamType(ParamType paramType) {
        this.paramType = paramType;
    }

}
