/*
 * A GWT tree item that carries an arbitrary data object, which callers set and read and the item
 * itself never uses.
 */
package com.ericsson.cms.epgmgmt.client.widget.basic;

import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

public class DataTreeItem extends TreeItem
{
    private Object data;

    public DataTreeItem()
    {
        super();
    }

    public DataTreeItem(Widget widget)
    {
        super(widget);
    }

    public Object getData()
    {
        return data;
    }

    public void setData(Object data)
    {
        this.data = data;
    }

}
