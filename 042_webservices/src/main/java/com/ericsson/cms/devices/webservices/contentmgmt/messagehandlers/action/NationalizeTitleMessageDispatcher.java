/*
 * Nationalizes a title through NormalizeTitleMessageDispatcher with the INGESTED event name. Its
 * check is the reverse of the one used for localizing: it rejects any title that is a copy, so
 * only titles that are not copies pass.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.sysavio.watchpoint.pmm.entities.Title;

/**
 * Handles the operation to nationalize a Title.
 */
public class NationalizeTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {

    private static final String INGESTED_CONTENT_EVENT_NAME = "INGESTED";

    @Override
    protected String getEventNameForNormalization() {
        return INGESTED_CONTENT_EVENT_NAME;
    }

    @Override
    protected void validateTitle(Title title) {
        if (title.isCopy()) {
            throw new RuntimeException("Site title[" + title.getId() + "] cannot be nationalized.");
        }
    }
}
