/*
 * Turns one named table configuration from the asset specification manager into a UiTable for the
 * client, keeping the configuration's column order. getTable looks the manager up through
 * ServiceLocator on every call, rejects an unknown table name with a NeptuneException, and copies
 * the default sort column and order. For each column, whether it has a title section decides its
 * name, field type and data type. dataType maps the metadata type name onto UiColumn.DataType, and
 * the two path methods tell the remote service framework where this service answers.
 */
package com.sysavio.cms.portal.content.server;

import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.cms.portal.content.client.model.UiTable;
import com.sysavio.cms.portal.content.client.rpc.SpecificationService;
import com.sysavio.cms.portal.content.client.tab.list.assettable.TableColumnNameHelper;
import com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.sysavio.cms.portal.ui.title.client.model.search.UiColumn;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;
import com.sysavio.neptune.widgettoolkit.server.remote.NeptuneRemoteService;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

/**
 * The title list tables of the asset specification manager's table configuration as the screens
 * draw them: a column with a TitleSection is an asset field (its parameter the field's XPath, its
 * data type the field's), any other a title column named by its method (id, originalId, status ...).
 */
public class SpecificationServiceImpl implements SpecificationService, NeptuneRemoteService {

    @Override
    public String getRelativePath() {
        return "service/content/SpecificationService";
    }

    @Override
    public Class<?> getServiceImplementation() {
        return getClass();
    }

    @Override
    public UiTable getTable(String tableName) throws NeptuneException {
        IAssetSpecificationManager specs = (IAssetSpecificationManager) ServiceLocator.getService("AssetSpecificationManager",
                IAssetSpecificationManager.class);
        Table table = specs.getTableConfiguration(tableName);
        if (table == null) {
            throw new NeptuneException("No table " + tableName + " in the title table configuration");
        }
        UiTable uiTable = new UiTable();
        uiTable.setName(tableName);
        uiTable.setDefaultSortColumnName(table.getDefaultSortingColumn());
        if (table.getDefaultSortingOrder() != null) {
            // The order is upper-cased, so "asc" becomes "ASC"; a null order leaves the UiTable's
            // own default in place.
            uiTable.setDefaultSortingOrder(table.getDefaultSortingOrder().toUpperCase());
        }
        for (Column c : table.getColumns()) {
            UiColumn col = new UiColumn();
            String section = c.getTitleSection();
            col.setSectionName(section);
            col.setDisplayName(c.getColumnName());
            // A null or empty sorting property makes the column unsortable.
            col.setSortable(c.getSortingProperty() != null && !c.getSortingProperty().isEmpty());
            if (section != null) {
                col.setName(c.getParameter());
                col.setFieldType(UIFieldType.ASSET);
                // The data type is resolved from the field's XPath (the column parameter), so two
                // asset columns on the same field always share a type.
                col.setDataType(dataType(DataTypeMappingReader.getInstance().determineDataType(c.getParameter())));
            } else {
                col.setName(c.getMethodName());
                col.setFieldType(UIFieldType.PMM_TITLE);
            }
            // This runs after setName in both branches because the internal name is built from the
            // chosen name and the section.
            col.setInternalName(TableColumnNameHelper.getColumnName(col.getName(), section));
            uiTable.getColumns().add(col);
        }
        return uiTable;
    }

    /** The field's data type (string, integer, long, float, double, date, time, boolean) as a column's. */
    private static UiColumn.DataType dataType(String type) {
        // The names "long" and "double" have no constant of their own, so they fold into INTEGER
        // and FLOAT. Any other name is matched case-insensitively, so "date" gives DATE. A null or
        // unknown name, such as "decimal", falls through to STRING.
        if ("long".equals(type)) {
            return UiColumn.DataType.INTEGER;
        }
        if ("double".equals(type)) {
            return UiColumn.DataType.FLOAT;
        }
        for (UiColumn.DataType t : UiColumn.DataType.values()) {
            if (t.name().equalsIgnoreCase(type)) {
                return t;
            }
        }
        return UiColumn.DataType.STRING;
    }
}
