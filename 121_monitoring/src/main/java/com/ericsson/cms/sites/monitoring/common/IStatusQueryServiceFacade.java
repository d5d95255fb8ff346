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
    Boolean getTitleDiscovery(String externalId) throws Exception;
}
