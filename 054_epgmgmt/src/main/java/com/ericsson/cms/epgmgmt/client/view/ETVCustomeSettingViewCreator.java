/*
 * Supplies the custom fields setting view, titled with its localized heading, through
 * BaseViewCreator's factory path.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyEPGCustomFieldsSettingView;

public class ETVCustomeSettingViewCreator extends BaseViewCreator {
    @Override
    public EPGLazyView getView() {
        return new LazyEPGCustomFieldsSettingView(constants.customFieldsSetting());
    }
}
