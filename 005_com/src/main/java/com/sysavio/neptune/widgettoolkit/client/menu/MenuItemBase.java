package com.sysavio.neptune.widgettoolkit.client.menu;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * An entry of the portal's menu: an internal name (used in the history anchor) and the text shown.
 * Menu items travel from the component registration service to the portal page, so they are
 * serializable.
 */
public abstract class MenuItemBase implements IsSerializable {

    private String name;

    private String displayName;

    protected MenuItemBase() {
    }

    protected MenuItemBase(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
