/*
 * Shared base for title-list message handlers, supplying the asset list manager service, a strict
 * title-list lookup and string rendering of list metadata. Subclasses call getAssetList to load a
 * list by id and getMetadataValue to format each metadata entry for a response message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.neptune.util.InjectionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class TitleListMessageDispatcher extends AbstractMessageHandler
{
    protected IAssetListManager getAssetListManagerService()
    {
        IAssetListManager service = null;
        try
        {
            // The service is resolved by name on every call; nothing is cached between calls.
            service = (IAssetListManager) InjectionUtil.injectInstance(ASSETLIST_MANAGER_SERVICE);
        }
        catch (RuntimeException e)
        {
            String msg = "Failed to lookup the Asset List Manager service(" + ASSETLIST_MANAGER_SERVICE + ").";
            throw new RuntimeException(msg);
        }
        return service;
    }

    protected AssetList getAssetList(long id)
    {
        AssetList assetList = null;
        try
        {
            assetList = getAssetListManagerService().get(id);
        }
        catch (RuntimeException e)
        {
            // A lookup that throws and one that returns null (below) both surface as the same
            // "does not exist" error, so callers see one failure type.
            throw new RuntimeException("The title list[" + id + "] does not exist.", e);
        }

        if (assetList == null)
        {
            throw new RuntimeException("The title list[" + id + "] does not exist.");
        }
        return assetList;
    }

    protected String getMetadataValue(AssetListMetadata metadata)
    {
        String stringValue = null;
        // Null metadata or metadata without a data type falls through to the empty-string result.
        if (metadata != null && metadata.getDataType() != null)
        {
            switch(metadata.getDataType())
            {
                case DATE:
                    Date dateValue = metadata.getDateValue();
                    if(dateValue != null)
                    {
                        // A new formatter is made per call because SimpleDateFormat is not
                        // thread-safe; the date is rendered as year-month-day in the JVM's default
                        // time zone.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        stringValue = format.format(dateValue);
                    };
                    break;

                // Image metadata is never rendered and always yields "".
                case IMAGE:
                    break;

                default:
                    Object value = metadata.getTypedValue();
                    stringValue = (value != null) ? value.toString() : null;
                    break;
            }
        }
        // Never returns null, so callers can put the result straight into a message.
        return (stringValue != null) ? stringValue : "";
    }

    ////////////////////////////////////////////////////////////////////////////
    // Private Constants
    ////////////////////////////////////////////////////////////////////////////
    private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";

}
