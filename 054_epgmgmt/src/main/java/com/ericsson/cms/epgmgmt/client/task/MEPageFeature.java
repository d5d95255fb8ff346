/*
 * Holds the paging state for a table: the current page number, the page size, a record count, and
 * flags for whether more pages exist and whether to show a total count. Each constructor sets the
 * default page size first and then calls reset(), because reset() reads that default. reset() goes
 * back to page 1 at the default size with a record count of -1. The page-number and page-size
 * setters replace values that are not positive, so neither field can end up zero or negative.
 */
package com.ericsson.cms.epgmgmt.client.task;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

public class MEPageFeature implements PageFeature
{

    public static final int DEFAULT_PAGE_SIZE = 5;

    private int pageNumber;

    private int pageSize;

    private int recordCount;
    
    private int defaultPageSize;

    // page size
    private int[] pageSizes =
    { DEFAULT_PAGE_SIZE, 10, 25, 50 };

    /** list grid has next page */
    private boolean hasMorePages;

    /**
     * Only the boolean constructor and setShowTotalCount change this, and reset() leaves it alone.
     */
    private boolean showTotalCount = true;

    public MEPageFeature()
    {
        // pageSizes[0] is DEFAULT_PAGE_SIZE, so the starting page size is 5.
        setDefaultPageSize(pageSizes[0]);
        reset();
    }
    
    public MEPageFeature(boolean showTotalCount)
    {
        setDefaultPageSize(pageSizes[0]);
        this.showTotalCount = showTotalCount;
        reset();
    }

    public MEPageFeature(int defaultPageSize)
    {
        // new MEPageFeature(0) ends up with a default of 5, because setDefaultPageSize swaps in
        // pageSizes[0] for any value that is not positive.
        setDefaultPageSize(defaultPageSize);
        reset();
    }

    @Override
    public int getPageNumber()
    {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber)
    {
        // ensure page >= 1
        if (pageNumber <= 0)
        {
            // For example, setPageNumber(-3) stores 1.
            pageNumber = 1;
        }

        this.pageNumber = pageNumber;
    }

    @Override
    public int getPageSize()
    {
        return pageSize;
    }
    
    @Override
    public void setPageSize(int size)
    {
        // fall back to the default page size when not positive
        if (size <= 0)
        {
            // For example, with a default of 10, setPageSize(0) stores 10.
            size = getDefaultPageSize();
        }

        this.pageSize = size;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    @Override
    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }

    public int[] getPageSizes()
    {
        return pageSizes;
    }

    public int getDefaultPageSize()
    {
        return defaultPageSize;
    }

    private void setDefaultPageSize(int defaultPageSize)
    {
        if (defaultPageSize <= 0){
            defaultPageSize = pageSizes[0];
        }
        this.defaultPageSize = defaultPageSize;
    }

    public void reset()
    {
        this.setPageNumber(1);
        this.setPageSize(getDefaultPageSize());
        // The record count stays at -1 until a caller sets a real count, and hasMorePages keeps
        // its old value.
        this.setRecordCount(-1);
    }

    @Override
    public boolean hasMorePages()
    {
        return hasMorePages;
    }

    @Override
    public void setHasMorePages(boolean hasMorePages)
    {
        this.hasMorePages = hasMorePages;
    }

    public boolean showTotalCount()
    {
        return this.showTotalCount;
    }

    @Override
    public void setShowTotalCount(boolean showTotalCount)
    {
        this.showTotalCount = showTotalCount;
    }
}
