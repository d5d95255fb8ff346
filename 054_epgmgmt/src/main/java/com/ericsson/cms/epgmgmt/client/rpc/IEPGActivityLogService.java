/*
 * GWT RPC contract for paged activity log queries and partner lists, served at the relative path
 * below. Clients call it through IEPGActivityLogServiceAsync, whose methods must keep these names
 * and parameter order.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.ActivityLogResult;
import com.ericsson.cms.epgmgmt.client.model.UIActivityLog;
import com.ericsson.cms.epgmgmt.client.model.UIPartner;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;
import com.sysavio.neptune.widgettoolkit.client.application.NeptuneException;

import java.util.List;

@RemoteServiceRelativePath("service/epgmgmt/IEPGActivityLogService")
public interface IEPGActivityLogService extends RemoteService {
	
    /**
     * Arguments are matched by position, so the async twin's start, count, sortField and ascending
     * fill size, total, sortColumn and sortAs here. Only this method declares NeptuneException.
     */
    ActivityLogResult findActivityLogByFilter(int size, int total, String sortColumn, boolean sortAs, UIActivityLog logs) throws NeptuneException;
    
    List<UIPartner> getProviders();
    
    List<UIPartner> getPublishers();
    
    List<UIPartner> getAllPartner();
}
