/*
 * Normalizes master titles: it reuses the base normalization flow, rejects any title that is a
 * copy, and tags the normalization with the INGESTED event.
 */
package com.ericsson.cms.devices.content.action;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;

public class NationalizeTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {

    private final static String INGESTED_CONTENT_EVENT_NAME = "INGESTED";

    public NationalizeTitleMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    /**
     * Rejection happens before normalization or saving, so a copied title is left unchanged.
     */
    @Override
    protected void validateTitle(Title title) {
        if (title.isCopy()) {
            throw new RuntimeException("Site title[" + title.getId()
                    + "] cannot be nationalized.");
        }
    }

    @Override
    protected String getEventNameForNormalization() {
        return INGESTED_CONTENT_EVENT_NAME;
    }
}
