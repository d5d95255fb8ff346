package com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.impl;

import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.feature.PageFeature;

/**
 * Paging with page numbers from 1 and a page size chosen among {@link #getPageSizes()}. A page
 * number below 1 becomes 1, a page size below 1 becomes the default page size; the record count is
 * -1 until the data provider tells it.
 */
public class PageFeatureImpl implements PageFeature {

    public static final int DEFAULT_PAGE_SIZE = 10;

    private final int[] pageSizes = { DEFAULT_PAGE_SIZE, 25, 50, 100 };

    private int pageNumber;

    private int pageSize;

    private int recordCount;

    private int defaultPageSize;

    private boolean hasMorePages;

    private boolean showTotalCount = true;

    public PageFeatureImpl() {
        this(DEFAULT_PAGE_SIZE);
    }

    /**
     * @param defaultPageSize the page size at start; one below 1 gives {@link #DEFAULT_PAGE_SIZE}
     */
    public PageFeatureImpl(int defaultPageSize) {
        this.defaultPageSize = defaultPageSize > 0 ? defaultPageSize : DEFAULT_PAGE_SIZE;
        reset();
    }

    /**
     * Back to page 1 of the default size, record count unknown.
     */
    public void reset() {
        setPageNumber(1);
        setPageSize(defaultPageSize);
        setRecordCount(-1);
        hasMorePages = false;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber < 1 ? 1 : pageNumber;
    }

    @Override
    public int getPageSize() {
        return pageSize;
    }

    @Override
    public void setPageSize(int size) {
        this.pageSize = size < 1 ? defaultPageSize : size;
    }

    public int getDefaultPageSize() {
        return defaultPageSize;
    }

    public int[] getPageSizes() {
        return pageSizes;
    }

    @Override
    public int getRecordCount() {
        return recordCount;
    }

    @Override
    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    /**
     * @return whether a page follows the one shown, as the data provider told
     */
    @Override
    public boolean hasMorePages() {
        return hasMorePages;
    }

    @Override
    public void setHasMorePages(boolean hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public boolean isShowTotalCount() {
        return showTotalCount;
    }

    @Override
    public void setShowTotalCount(boolean showTotalCount) {
        this.showTotalCount = showTotalCount;
    }
}
