/*
 * Executable polling task carrying its id, the external site ids it monitors, its listener, its
 * query service and its last update time.
 */
package com.ericsson.cms.sites.monitoring.common;

import java.util.Date;
import java.util.Set;

public interface IStatusQueryThread extends IExecutableTask {
	String getId();
	void setId(String Id);
	IStatusListener getListener();
	void setListener(IStatusListener listener);
	Set<String> getExternalIds();
	void setExternalIds(Set<String> externalIds);
	IStatusQueryServiceFacade getQueryService();
	void setQueryService(IStatusQueryServiceFacade enmServiceFacade);
	Date getLastUpdate();
	void setLastUpdate(Date nextDate);
}
