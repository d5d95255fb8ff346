package com.sysavio.cms.portal.content.server.title;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.SearchColumn;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;

import java.util.ArrayList;
import java.util.List;

/** The title search's server side, as the sites screens call it: table columns to search columns. */
public class TitleSearchServiceImpl {

    /**
     * One search column per table column, in order: field name, asset section, where the field
     * lives and its data type (lower case, as the search takes it). The site's own status columns
     * are named by the search from siteId, so it changes no column here.
     */
    public static List<SearchColumn> convertSeachColumns(List<UiColumn> columns, int siteId) {
        List<SearchColumn> result = new ArrayList<SearchColumn>();
        if (columns == null) {
            return result;
        }
        for (UiColumn c : columns) {
            FieldType fieldType = c.getFieldType() == null ? FieldType.ASSET : FieldType.valueOf(c.getFieldType().name());
            String dataType = c.getDataType() == null ? "string" : c.getDataType().name().toLowerCase();
            result.add(new SearchColumn(c.getSectionName(), c.getName(), fieldType, dataType, false));
        }
        return result;
    }
}
