/*
 * Supplies the validation rules view, titled with its localized list heading, through
 * BaseViewCreator's factory path.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyEPGValidationRulesView;

public class ValidationRuleListViewCreator extends BaseViewCreator {
    @Override
    protected EPGLazyView getView() {
        return new LazyEPGValidationRulesView(constants.validationRuleListHeading());
    }
}
