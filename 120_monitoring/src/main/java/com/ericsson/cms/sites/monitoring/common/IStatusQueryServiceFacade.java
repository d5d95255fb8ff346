package com.ericsson.cms.sites.monitoring.common;

import java.io.IOException;

import javax.xml.rpc.ServiceException;

/**
 * Paged access to asset statuses; page counts from zero in units of pageSize.
 */
public interface IStatusQueryServiceFacade {
	/**
	 * Retrieve a list of assets beginning at <page*pageSize> and of length pageSize
	 */
	IStatusQueryResult getAssetStatus(long page) throws SecurityException,IOException, ServiceException;
}
