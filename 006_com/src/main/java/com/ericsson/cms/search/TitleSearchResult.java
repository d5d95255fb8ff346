package com.ericsson.cms.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a title search: the rows read (title id plus one value per requested column),
 * the total count of matches and whether more rows follow this page.
 */
public class TitleSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private long count;
    private boolean hasMoreResults;
    private List<SearchRow> rows = new ArrayList<SearchRow>();

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public boolean isHasMoreResults() {
        return hasMoreResults;
    }

    public void setHasMoreResults(boolean hasMoreResults) {
        this.hasMoreResults = hasMoreResults;
    }

    public List<SearchRow> getRows() {
        return rows;
    }

    public void addRow(SearchRow row) {
        rows.add(row);
    }

    /**
     * A title and the values of the requested columns, in column order. A value is a single
     * value, or a list of values for a multi-valued field.
     */
    /** The row of the title, or null. */
    public SearchRow getRow(Long titleId) {
        for (SearchRow row : getRows()) {
            if (row.getId() != null && row.getId().equals(titleId)) {
                return row;
            }
        }
        return null;
    }

    public static class SearchRow implements Serializable {

        private static final long serialVersionUID = 1L;

        private Long id;
        private List<Object> fields;
        private List<AVIMatchItem> aviMatchItems;

        public SearchRow(Long id, List<Object> fields) {
            this.id = id;
            this.fields = fields;
        }

        public Long getId() {
            return id;
        }

        public List<Object> getFields() {
            return fields;
        }

        /** The video indexer matches of the title, when the search had a video indexer filter. */
        public List<AVIMatchItem> getAviMatchItems() {
            return aviMatchItems;
        }

        public void setAviMatchItems(List<AVIMatchItem> aviMatchItems) {
            this.aviMatchItems = aviMatchItems;
        }

        public Object getValue(int index) {
            return fields.get(index);
        }

        /**
         * The value of a column as a string: the first element of a multi-valued field, null
         * for a null value or an empty list.
         */
        public String getFirstValueAsString(int index) {
            Object value = fields.get(index);
            if (value instanceof List) {
                List<?> values = (List<?>) value;
                value = values.isEmpty() ? null : values.get(0);
            }
            return value == null ? null : value.toString();
        }
    }
}
