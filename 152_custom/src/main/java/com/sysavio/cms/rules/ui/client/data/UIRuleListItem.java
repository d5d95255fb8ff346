/*
 * Carries one rule set's row of a listing as a GWT-serializable value. The six-argument
 * constructor fills every field and only getters follow, so a built item is never changed
 * afterwards. The no-argument constructor is there for serialization and leaves the fields at
 * their defaults: 0, false and null.
 */
package com.sysavio.cms.rules.ui.client.data;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * One rule set of a rule listing: id, name, enabled, description, last update (formatted) and
 * UUID.
 */
public class UIRuleListItem implements IsSerializable {

    private int id;
    private String name;
    private boolean enabled;
    private String description;
    private String updateDate;
    private String uuid;

    public UIRuleListItem() {
    }

    public UIRuleListItem(int id, String name, boolean enabled, String description, String updateDate, String uuid) {
        this.id = id;
        this.name = name;
        this.enabled = enabled;
        this.description = description;
        this.updateDate = updateDate;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getDescription() {
        return description;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUuid() {
        return uuid;
    }
}
