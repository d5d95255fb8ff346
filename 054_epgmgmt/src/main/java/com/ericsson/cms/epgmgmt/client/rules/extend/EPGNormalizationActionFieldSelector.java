/*
 * Field selector for normalization actions. It builds its own list of field tree items from
 * TreeCreator at construction and passes that same list to the base class's helpers, both for
 * xpath lookups and for click handling, so lookups and the picker work from identical items.
 */
package com.ericsson.cms.epgmgmt.client.rules.extend;

import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.FieldTree.IFieldTreeObject;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.criteria.TreeCreator;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.datatype.UIFieldDataType;
import com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.search.UIFieldType;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.TreeItem;

import java.util.List;

public class EPGNormalizationActionFieldSelector extends EPGActionFieldSelector {
    private List<TreeItem> nonMatchedTreeItem;

    public EPGNormalizationActionFieldSelector(SelectionHandler<IFieldTreeObject> selectHandler,
            boolean readOnly) {
        addSelectionHandler(selectHandler);
        // Registers the handler before building the tree; TreeCreator receives 3 when read-only
        // and 1 otherwise.
        if (nonMatchedTreeItem == null || nonMatchedTreeItem.isEmpty()) {
            nonMatchedTreeItem = TreeCreator.getTreeItems(readOnly ? 3 : 1);
        }
    }

    public EPGNormalizationActionFieldSelector(SelectionHandler<IFieldTreeObject> selectHandler,
            String tableName, UIFieldDataType dataType, boolean readOnly) {
        addSelectionHandler(selectHandler);
        if (nonMatchedTreeItem == null || nonMatchedTreeItem.isEmpty()) {
            // Same as the plain constructor, but also passes the table name and data type to
            // TreeCreator.
            nonMatchedTreeItem = TreeCreator.getTreeItems(tableName, dataType, readOnly ? 3 : 1);
        }
    }

    @Override
    public boolean setFieldItem(String assetType, String xpath, String rootxpath, UIFieldType fieldType) {
        return setFieldItemHelper(assetType, xpath, rootxpath, fieldType, nonMatchedTreeItem);
    }

    @Override
    public void onClick(ClickEvent event) {
        onClickHelper(event, nonMatchedTreeItem);
    }

}
