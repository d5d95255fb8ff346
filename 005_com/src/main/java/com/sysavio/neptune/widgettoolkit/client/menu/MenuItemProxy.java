package com.sysavio.neptune.widgettoolkit.client.menu;

import java.util.List;

/**
 * A group entry that stands for a group of the same name declared by another component: the
 * portal merges its children into that group instead of showing a tab of its own.
 */
public class MenuItemProxy extends GroupMenuItem {

    protected MenuItemProxy() {
    }

    public MenuItemProxy(String name, List<MenuItemBase> children) {
        super(name, name, children);
    }
}
