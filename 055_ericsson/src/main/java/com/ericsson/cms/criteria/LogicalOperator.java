/*
 * Enumerates every comparison and logical operator a predicate can carry. Each constant has a
 * multiField flag, and the enum offers lookup by name and a mapping to an inverse operator.
 * Predicate.getSearchComplientOperator uses invert to fold a negation flag into the operator.
 * Predicate.setHibernateOperator uses lookUp to rebuild a constant from its stored name.
 */
package com.ericsson.cms.criteria;

import javax.xml.bind.annotation.XmlEnum;

/**
 * JAXB writes and reads each constant by its name.
 */
@XmlEnum
public enum LogicalOperator {

    /**
     * Constant names are the strings that getHibernateOperator emits and lookUp accepts. Renaming
     * a constant makes values stored under the old name fail lookUp with IllegalArgumentException.
     */
    EQUAL, LESSTHAN, GREATERTHAN, LESSTHANEQUAL, GREATERTHANEQUAL, ISEMPTY, ISNOTEMPTY, NOTEQUAL, CONTAINS, DOESNOTCONTAIN, IN, NOTIN, AND, OR, NOT, XOR, STARTSWITH, ENDSWITH, DOESNOTSTARTWITH, DOESNOTENDWITH, EVALCHILDFIELDS, LENGTHEQUALS, LENGTHLESSTHAN, LENGTHGREATERTHAN, REGEX, GREATERTHANTODAY, LESSTHANTODAY, EQUALTOTODAY, NOTEQUALTOTODAY, CONTAINSUNPARSABLE, NOTGREATERTHANTODAY,
    /**
     * Constants given (true) set multiField to true. Every constant without an argument uses the
     * no-arg constructor and gets false.
     */
    NOTLESSTHANTODAY, DOESNOTCONTAINUNPARSABLE, FIELDINVALID, TIER1EQUALS, TIER2EQUALS, TIER3EQUALS, TIER4EQUALS, MISSINGCONTENT, NOTMISSINGCONTENT, BETWEEN, NUMINSTANCESEQUAL(true), NUMINSTANCESGREATERTHAN(true), NUMINSTANCESLESSTHAN(true), TOTALLENGTHGREATERTHAN(true), TOTALLENGTHLESSTHAN(true),
    TOTALLENGTHEQUALS(true),
    TIMEEQUALS, TIMELESSTHAN, TIMEGREATERTHAN, ISNULL, ISNOTNULL;

    /**
     * MultiField operators, refers to field operations that include multi lhs fields
     */
    private boolean multiField;

    /*----------------------------------------------------------------------------------------------------------------*/

    public static LogicalOperator lookUp(String operator) {
        // This is a linear case-insensitive scan, so "between" and "Between" both give BETWEEN. A
        // null or unknown name never matches, and the method throws IllegalArgumentException
        // naming the value.
        LogicalOperator[] allOper = LogicalOperator.values();
        for (LogicalOperator oper : allOper) {
            if (oper.name().equalsIgnoreCase(operator)) {
                return oper;
            }
        }
        throw new IllegalArgumentException("No value found for " + operator);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    private LogicalOperator() {
        setMultiField(false);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    private LogicalOperator(boolean multiField) {
        setMultiField(multiField);
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public void setMultiField(boolean multiField) {
        // Enum constants are singletons, so calling this changes the flag of that constant
        // everywhere in the JVM.
        this.multiField = multiField;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public boolean isMultiField() {
        return multiField;
    }

    /*----------------------------------------------------------------------------------------------------------------*/

    public LogicalOperator invert() {
        // Every listed case maps to its logical complement, and the pairs are symmetric, so invert
        // applied twice returns the original. Ordering operators swap strictness: not(a < b) is a
        // >= b, so LESSTHAN maps to GREATERTHANEQUAL, and GREATERTHAN maps to LESSTHANEQUAL.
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
                // Operators without a listed partner are returned unchanged. These include AND,
                // OR, BETWEEN, the TIME, LENGTH, TIER and multi-field constants.
                return this;
        }
    }
}
