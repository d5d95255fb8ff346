/*
 * Normalizes site copies of titles: it reuses the base normalization flow, rejects any title that
 * is not a copy, and tags the normalization with the TARGETED event.
 */
package com.ericsson.cms.devices.content.action;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;

public class LocalizeTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {

    private final static String TARGETED_CONTENT_EVENT_NAME = "TARGETED";

    public LocalizeTitleMessageDispatcher(IDispatcherConfiguration conf,
            IDestination destination) {
        super(conf, destination);
    }

    /**
     * This check runs before normalization, so a master title fails without being changed.
     */
    @Override
    protected void validateTitle(Title title) {
        if (!title.isCopy()) {
            throw new RuntimeException("Master title[" + title.getId()
                    + "] cannot be localized.");
        }
    }

    @Override
    protected String getEventNameForNormalization() {
        return TARGETED_CONTENT_EVENT_NAME;
    }
}
