/*
 * Async counterpart of the plugin management RPC service: each method takes the same arguments as
 * its synchronous version plus a callback that receives the return value or the thrown exception.
 */
package com.ericsson.cms.epgmgmt.client.rpc;

import com.ericsson.cms.epgmgmt.client.model.UIEpgFormat;
import com.ericsson.cms.epgmgmt.client.model.UIEpgFormatResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginMgmtResult;
import com.ericsson.cms.epgmgmt.client.model.UIPluginResult;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

/**
 * Asynchronous interface for Plugin Management service
 *
 */
public interface IPluginMgmtServiceAsync {	
	/**
	 * The callback has to be the last parameter, because GWT pairs each async method with the
	 * service method of the same name and preceding argument list.
	 */
	public abstract void listPlugin(AsyncCallback<UIPluginResult> result);	
	public abstract void uninstallPlugin(String pluginName, AsyncCallback<UIPluginMgmtResult> result);	
	public abstract void activiatePlugin(String id, AsyncCallback<UIPluginMgmtResult> result);
	public abstract void deactivatePlugin(String id,AsyncCallback<UIPluginMgmtResult> result);
	public abstract void checkPlugin(String pluginName, AsyncCallback<UIPluginMgmtResult> result);
	public abstract void getPluginInfo(AsyncCallback<UIEpgFormatResult> result);
	/**
	 * installPlugin answers with a plain String rather than a result object.
	 */
	public abstract void installPlugin(String file, String epgProviderId, UIEpgFormat format,
			AsyncCallback<String> result);
	public abstract void getPluginFormat(String epgProviderId,
			String epgFormat, AsyncCallback<UIEpgFormat> result);
	public abstract void getPluginFormatByNameType(String epgFormat,
			String epgProviderId, AsyncCallback<List<UIEpgFormat>> result);
}
