/*
 * Serves as a base for search dispatchers, supplying title lookup and shared service handles.
 * getTitle fetches through getTitleManager and turns both a runtime failure and a null result into
 * CMAdditionalException. Each static getter is synchronized on the class and obtains its service
 * from EjbServicesProvider on first use. Every instance then reuses that same handle.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action.SearchBaseMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.ericsson.cms.sites.core.ISiteManager;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

public abstract class ExtendedSearchBaseMessageDispatcher extends SearchBaseMessageDispatcher {

    /**
     * These static handles are shared by all subclasses and instances. They stay null until their
     * getter first runs, and they are written only inside the synchronized getters.
     */
    private static ITitleManager titleManagerService;
    private static ITitleSearchService titleSearchService;
    private static ISiteManager siteManager;

    /**
     * Retrieves the title from the title manager.
     * 
     * @param titleId
     *            The database id of the title
     * @return The title matching the given title id.
     * @throws CMAdditionalException
     *             If the title was not found.
     */
    protected Title getTitle(long titleId) {
        Title title = null;
        try {
            // A runtime failure from the manager is reported with the same message as a missing
            // title, with the cause attached.
            title = getTitleManager().get(titleId);
        } catch (RuntimeException e) {
            throw new CMAdditionalException("The title[" + titleId + "] does not exist.", e);
        }
        if (title == null) {
            throw new CMAdditionalException("The title[" + titleId + "] does not exist.");
        }
        return title;
    }

    public static synchronized ITitleManager getTitleManager() {
        // The null check and the assignment happen under the class lock, so concurrent first calls
        // fetch the service only once. If the provider returns null, the next call asks again.
        if (titleManagerService == null) {
            titleManagerService = EjbServicesProvider.getTitleManager();
        }
        return titleManagerService;
    }

    public static synchronized ITitleSearchService getTitleSearchService() {
        if (titleSearchService == null) {
            titleSearchService = EjbServicesProvider.getTitleSearchService();
        }
        return titleSearchService;
    }

    public static synchronized ISiteManager getSiteManager() {
        if (siteManager == null) {
            siteManager = EjbServicesProvider.getSiteManager();
        }
        return siteManager;
    }

}
