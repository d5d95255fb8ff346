/*
 * Holds the shared state of a search parameter: a field name, a field type that defaults to
 * STRING, an optional alias, a case flag and an optional sorting order. Subclasses supply the
 * query predicate through getPredicate. getSortingColumn answers only once a sorting order has
 * been set, so a parameter can also act as a sort key. Equality depends only on the concrete class
 * and the field name.
 */
package com.ericsson.cms.epgmgmt.rule.search;

import org.apache.log4j.Logger;

/**
 * Base class for Entity search parameters.
 */
public abstract class SearchParameterBase {

    protected static final Logger LOGGER = Logger
            .getLogger(SearchParameterBase.class);

    /**
     * Serves as the sort column and, together with the runtime class, as the whole identity used
     * by equals and hashCode.
     */
    protected String fieldName = null;
    protected SearchType fieldType = null;
    protected String alias = null;
    protected int objectCount;
    protected SortingOrder sortingOrder;

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_BETTER = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_BETTER_HQL = "yyyy-mm-dd hh24:mi:ss";
    public static final String DATE_FORMAT_FULL_LONG = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    protected boolean ignoreCase;
    
   

    /**
     * Creates a new instance.
     * 
     * @param name
     *            the field name of this instance.
     */
    protected SearchParameterBase(String name) {
        this(name, SearchType.STRING);
    }

    /**
     * Creates a new instance.
     * 
     * @param name
     *            the field name of this instance.
     * @param type
     *            the field type of this instance.
     */
    protected SearchParameterBase(String name, SearchType type) {
        fieldName = name;
        fieldType = type;
    }

    public SearchType getFieldType() {
        return fieldType;
    }

    public void setFieldType(SearchType fieldType) {
        this.fieldType = fieldType;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Package-private, like setFieldName, so only classes in this package can rename or re-alias a
     * parameter after construction.
     */
    void setAlias(String alias) {
        this.alias = alias;
    }

    void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
    
    public SortingOrder getSortingOrder() {
		return sortingOrder;
	}

	public void setSortingOrder(SortingOrder sortingOrder) {
		this.sortingOrder = sortingOrder;
	}
	/**
     * Returns the column name for the search parameter.
     * 
     * @return the column name.
     * @throws RuntimeException
     *             if no sorting order is set.
     */
    public String getSortingColumn() {
    	// A parameter without a sorting order is a filter only, so asking it for a column throws
    	// instead of returning null.
    	if (sortingOrder == null) {
    		 throw new RuntimeException("Invalid attempt at getting sorting column for not sorting paramter "
                     + this.fieldName + ".");
    	}
        return fieldName;
    }
    
    public abstract String getPredicate();

    @Override
    public int hashCode() {
        return fieldName.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class match, not instanceof, so two different subclasses on the same field are
        // never equal. Type, alias, order and case flag are ignored, so a HashSet keeps only the
        // first of two same-class parameters on one field.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SearchParameterBase other = (SearchParameterBase) obj;
        if (fieldName == null) {
            if (other.fieldName != null) {
                return false;
            }
        }
        else if (!fieldName.equals(other.fieldName)) {
            return false;
        }
        return true;
    }
    
	public boolean getIgnoreCase() {
		return ignoreCase;
	}

	public void setIgnoreCase(boolean ignoreCase) {
		this.ignoreCase = ignoreCase;
	}
	
	
}
