package com.ericsson.cms.epgmgmt.rule.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The class is generic for holding searching criteria for all the list pages
 * which has to be used in order to do grid pagination and sorting and searching
 * using grids
 */
public class SearchCriteria implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int startingRecordNumber;
    private int recordsCount;
    private List<SearchParameterBase> searchList;
    /**
     * Results are distinct by default.
     */
    private boolean searchDistinct = true;

    public SearchCriteria()
    {
        this.startingRecordNumber = 0;
        this.recordsCount = 0;
        this.searchList = new ArrayList<SearchParameterBase>();
    }

    /**
     * The parameter list is a shallow copy: the same parameter objects are shared, but adding or
     * removing in one list does not affect the other. Paging values are not copied and restart at
     * 0.
     */
    public SearchCriteria(SearchCriteria criteria)
    {
        this();
        if (criteria == null)
            throw new IllegalArgumentException("Search criteria cannot be null");
        // The field is only ever assigned an ArrayList, so the cast holds for any SearchCriteria.
        this.searchList = (List<SearchParameterBase>)((ArrayList)criteria.getSearchList()).clone();
        this.searchDistinct = criteria.searchDistinct;
    }

    /**
     * Getter for maximum records to be fetched for a grid
     * 
     * @return maximum records count in grid constructed
     */
    public int getRecordsCount()
    {
        return recordsCount;
    }

    /**
     * Setter for maximum records to be fetched for a grid
     * 
     * @param recordsCount
     *            maximum records count in grid constructed
     */
    public void setRecordsCount(int recordsCount)
    {
        this.recordsCount = recordsCount;
    }

    /**
     * Returns the live list; changes made through it change the criteria.
     */
    public List<SearchParameterBase> getSearchList()
    {
        return searchList;
    }

    /**
     * Getter for the starting record number, defaults to 0 which gets from the
     * first record
     * 
     * @return start record number
     */
    public int getStartingRecordNumber()
    {
        return startingRecordNumber;
    }

    /**
     * Setter for the starting record number
     * 
     * @param startingRecordNumber
     *            starting record number
     */
    public void setStartingRecordNumber(int startingRecordNumber)
    {
        this.startingRecordNumber = startingRecordNumber;
    }

    public void addParameter(SearchParameterBase parameter)
    {
        searchList.add(parameter);
    }

    public void addParameters(List<SearchParameterBase> parameters)
    {
        searchList.addAll(parameters);
    }

    /**
     * Removes the parameter from the criteria.
     * 
     * @param fieldName the field name of the search parameter to remove
     * @return the parameter that was removed.
     */
    public SearchParameterBase removeParameter(final String fieldName)
    {
        // Removes the first parameter found by getParameter; null when there is none.
        SearchParameterBase param = getParameter(fieldName);
        if (param == null)
            return null;
        searchList.remove(param);
        return param;
    }

    /**
     * Retrieves the criteria parameter.
     * @param fieldName  the field name
     * @return the search parameter with the field name
     */
    public SearchParameterBase getParameter(final String fieldName)
    {
        for (SearchParameterBase param : searchList)
        {
            // Every parameter must have a non-null field name.
            if (param.getFieldName().equals(fieldName))
                return param;
        }
        return null;
    }

    /**
     * Get a parameter of a certain type.
     * 
     * @param fieldName  the field name
     * @param type the class of the search parameter
     * @param <T> the template type
     * @return the search parameter with the given name and type.
     */
    public <T> T getParameter(final String fieldName, final Class<?> type)
    {
        for (SearchParameterBase param : searchList)
        {
            // Matches when the parameter's runtime class is type or a subclass of it. The cast
            // to T is unchecked.
            if (param.getFieldName().equals(fieldName) && type.isAssignableFrom(param.getClass()))
                return (T)param;
        }
        return null;
    }

    /**
     * @return the total number of parameters
     */
    public int count()
    {
        return searchList.size();
    }

    /**
     * @return whether the results must be distinct
     */
    public boolean isSearchDistinct()
    {
        return searchDistinct;
    }

    /**
     * Setter indicating if the search results must be distinct or not.
     * @param searchDistinct the search result
     */
    public void setSearchDistinct(boolean searchDistinct)
    {
        this.searchDistinct = searchDistinct;
    }

    @Override
    public String toString()
    {
        StringBuilder sbSearchCriteria = new StringBuilder();
        for (SearchParameterBase param : searchList)
        {
            // Only parameters with a sorting order are listed, followed by the paging values.
            if (param.getSortingOrder() == null)
                continue;
            sbSearchCriteria.append("Sorting Column Name-->" + param.getFieldName());
            sbSearchCriteria.append(" ::Sorting Order-->" + param.getSortingOrder());
        }
        sbSearchCriteria.append(" ::Starting Record Number-->" + getStartingRecordNumber());
        sbSearchCriteria.append(" ::Records Count-->" + getRecordsCount());
        return sbSearchCriteria.toString();
    }
}
