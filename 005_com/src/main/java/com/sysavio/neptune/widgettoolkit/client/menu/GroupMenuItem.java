package com.sysavio.neptune.widgettoolkit.client.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry that holds other entries (a tab with its sub-menu).
 */
public class GroupMenuItem extends MenuItemBase {

    private List<MenuItemBase> children = new ArrayList<MenuItemBase>();

    protected GroupMenuItem() {
    }

    /**
     * @param children the live list of sub-entries; entries added to it later show too
     */
    public GroupMenuItem(String name, String displayName, List<MenuItemBase> children) {
        super(name, displayName);
        if (children != null) {
            this.children = children;
        }
    }

    public List<MenuItemBase> getSubPanels() {
        return children;
    }
}
