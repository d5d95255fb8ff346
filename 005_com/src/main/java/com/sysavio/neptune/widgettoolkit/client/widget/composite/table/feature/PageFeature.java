package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature;

/**
 * Paging of a table: the page shown (1-based) and its size; the data provider tells the record
 * count, or whether more pages follow when it does not count.
 */
public interface PageFeature {

    int getPageNumber();

    void setPageNumber(int pageNumber);

    int getPageSize();

    void setPageSize(int size);

    /**
     * @return the number of records, or -1 when not known
     */
    int getRecordCount();

    void setRecordCount(int recordCount);

    boolean hasMorePages();

    void setHasMorePages(boolean hasMorePages);

    void setShowTotalCount(boolean showTotalCount);
}
