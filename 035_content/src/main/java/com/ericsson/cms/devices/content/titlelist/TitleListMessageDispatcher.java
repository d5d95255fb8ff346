/*
 * Base for title list dispatchers, with three helpers. One looks up the asset list manager by JNDI
 * name on every call. Another fetches a list by id and reports any failure as the list not
 * existing. The last turns typed metadata into the string placed in a response.
 */
package com.ericsson.cms.devices.content.titlelist;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public abstract class TitleListMessageDispatcher extends ContentMessageDispatcher {

	private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";

	// Constructor
	public TitleListMessageDispatcher(IDispatcherConfiguration conf, IDestination destination) {
		super(conf, destination);
	}

	/**
	 * Gets the local Asset List Manager service
	 * 
	 * @return An instance of the Asset List Manager service
	 * 
	 * @exception RuntimeException Thrown if unable to get a reference to the Asset List Manager service.
	 */
	protected IAssetListManager getAssetListManagerService() {
		IAssetListManager service = null;
		try {
			// No reference is cached, so every getAssetList call performs a fresh lookup.
			service = (IAssetListManager) InitialContext.doLookup(ASSETLIST_MANAGER_SERVICE);
		} catch (NamingException e) {
			String msg = "Failed to lookup the Asset List Manager service(" + ASSETLIST_MANAGER_SERVICE + ").";
			// The NamingException is not attached as the cause, so only this message describes the
			// failure.
			throw new RuntimeException(msg);
		}
		return service;
	}
	protected AssetList getAssetList(long id) {
		AssetList assetList = null;
	
		// A failed service lookup also happens inside this try, so it too is reported as a missing
		// title list, with the lookup error kept as the cause.
		try {
			assetList = getAssetListManagerService().get(id);
		} catch(RuntimeException er) {
			throw new RuntimeException("The title list[" + id + "] does not exist.", er);
		}
		
		if (assetList == null) {
			throw new RuntimeException("The title list[" + id + "] does not exist.");
		}
	
		return assetList;
	}

	protected String getMetadataValue(AssetListMetadata metadata) {
		String stringValue = null;

		// Null metadata or a null data type falls through to the empty-string result.
		if (metadata != null && metadata.getDataType() != null) {
			switch (metadata.getDataType()) {
			// Image metadata deliberately has no textual form here and yields "".
			case IMAGE:
				break;
			case DATE:
				Date dateValue = metadata.getDateValue();
				if (dateValue != null) {
					// A new formatter is built per call, because SimpleDateFormat instances are
					// not thread-safe; the time of day is dropped.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					stringValue = format.format(dateValue); 
				}
				break;
			default:
				// Any other type is rendered with toString on its typed value.
				Object value = metadata.getTypedValue();
				stringValue = value != null ? value.toString() : null;
				break;
			}
		}

		// Callers never receive null, so each response field is filled even when nothing was
		// found.
		return stringValue != null ? stringValue : "";
	}	
}
