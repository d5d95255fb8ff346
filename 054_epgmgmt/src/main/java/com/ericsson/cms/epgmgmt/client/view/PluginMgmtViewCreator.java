/*
 * Supplies the plugin management view with its localized title through BaseViewCreator.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyPluginMgmtView;

public class PluginMgmtViewCreator extends BaseViewCreator {
    @Override
    public EPGLazyView getView() {
        return new LazyPluginMgmtView(constants.epgPluginMgmt());
    }
}
