package com.ericsson.cms.epgmgmt.client.model.util;

import com.ericsson.cms.epgmgmt.client.model.BeanSupport;
import com.ericsson.cms.epgmgmt.client.utils.StandardDateFormatter;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.ColumnBase;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.View;
import com.sysavio.neptune.widgettoolkit.client.widget.composite.table.view.label.LabelStringView;

/**
 * Table columns that show a property of the row's record as text.
 */
public final class TableUtils {

    private TableUtils() {
    }

    /** A column showing the record's property as it is (blank when it has none). */
    public static <R extends BeanSupport<?>> ColumnBase<String, R> createTextColumn(String name, String displayName,
            final String property) {
        return new ColumnBase<String, R>(name, displayName) {
            @Override
            public View<String> getView(R record) {
                Object value = record.getProperty(property);
                return new LabelStringView(value == null ? "" : value.toString());
            }
        };
    }

    /**
     * A column showing the record's date property (standard format "yyyy-MM-dd HH:mm:ss") in the
     * display format of the user's settings.
     */
    public static <R extends BeanSupport<?>> ColumnBase<String, R> createDateTextColumn(String name,
            String displayName, final String property) {
        return new ColumnBase<String, R>(name, displayName) {
            @Override
            public View<String> getView(R record) {
                Object value = record.getProperty(property);
                return new LabelStringView(value == null ? ""
                        : StandardDateFormatter.getDisplayDateTimeString(value.toString()));
            }
        };
    }
}
