package com.ericsson.cms.epgmgmt.client.com.sysavio.cms.portal.ui.title.client.model.specification.option;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A suggested value of a field (or, for EPG fields, a flag such as isAllowAsPredicate): its name
 * and its value.
 */
public class UIValueOption implements IsSerializable {

    private String name;
    private String value;

    public UIValueOption() {
    }

    public UIValueOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
