package com.ericsson.cms.sites.monitoring.common;

/**
 * Represents the facade for communication with an external service to query the status of items by id.
 */
public interface IStatusQueryServiceFacade {
    /**
     * Queries the discovered status for an item using an external id that corresponds to an item in the title discovery service.
     *
     * @param externalId
     *        The External Id used to look up an item in the title discovery service.
     * @return
     *        True if the item's status is discovered, else false.
     * @throws Exception
     *        the Exception
     */
    default Boolean getTitleDiscovery(String externalId) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " reports asset status, not title discovery");
    }

    /**
     * Queries one page of asset statuses (the status plug-ins: MediaRoom, SCOM, the test plug-ins).
     *
     * @param page
     *        the page to read, from 0
     * @return the statuses of the page and the next page
     * @throws Exception
     *        the Exception
     */
    default IStatusQueryResult getAssetStatus(long page) throws Exception {
        throw new UnsupportedOperationException(getClass().getName() + " reports title discovery, not asset status");
    }
}
