/*
 * Localizes a title by reusing the NormalizeTitleMessageDispatcher flow with the TARGETED event
 * name and a check that rejects any title that is not a copy.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.sysavio.watchpoint.pmm.entities.Title;

public class LocalizeTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {

    private static final String TARGETED_CONTENT_EVENT_NAME = "TARGETED";

    @Override
    protected String getEventNameForNormalization() {
        return TARGETED_CONTENT_EVENT_NAME;
    }

    @Override
    protected void validateTitle(Title title) {
        if (!title.isCopy()) {
            throw new RuntimeException("Master title[" + title.getId() + "] cannot be localized.");
        }
    }
}
