/*
 * Lets a configuration tab panel be told whether it is selected.
 */
package com.ericsson.cms.contractmgmt.client.tab.config;

public interface IConfigTabPanel {

    void setSelected(boolean selected);
}
