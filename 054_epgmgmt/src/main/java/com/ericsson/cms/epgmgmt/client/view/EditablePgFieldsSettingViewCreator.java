/*
 * Supplies LazyEPGEditablePgFieldsSettingView, titled with its localized heading, through
 * BaseViewCreator's factory path.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyEPGEditablePgFieldsSettingView;

public class EditablePgFieldsSettingViewCreator extends BaseViewCreator {
    @Override
    public EPGLazyView getView() {
        return new LazyEPGEditablePgFieldsSettingView(constants.editablePgFieldsSetting());
    }
}
