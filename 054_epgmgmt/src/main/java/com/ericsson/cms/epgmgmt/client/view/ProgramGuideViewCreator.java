/*
 * Supplies the program guide view with its localized title through BaseViewCreator's factory path.
 */
package com.ericsson.cms.epgmgmt.client.view;

import com.ericsson.cms.epgmgmt.client.EPGLazyView;
import com.ericsson.cms.epgmgmt.client.LazyProgramGuideView;

public class ProgramGuideViewCreator extends BaseViewCreator {
    @Override
    public EPGLazyView getView() {
        return new LazyProgramGuideView(constants.programGuide());
    }
}
