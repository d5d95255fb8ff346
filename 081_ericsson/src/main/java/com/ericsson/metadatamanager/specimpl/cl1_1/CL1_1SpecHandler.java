/*
 * Handles the ADI-rooted spec under the alias CL1_1 by reusing the CL3_0 identifier. extractId
 * asks getIdentifier for a fresh identifier wired with this handler's search service and mapping
 * resource URL. It then reads the first field at each of that identifier's paths from the asset
 * and stores the values it finds, by key, on that same identifier.
 */
package com.ericsson.metadatamanager.specimpl.cl1_1;

import com.ericsson.metadatamanager.specimpl.cl3_0.CL3_0_Identifier;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.IdentifierBase;
import com.sysavio.metadatamanager.specimpl.SingleTitleNewSpecHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Specification handler for the CableLabs ADI 1.1 (CL1_1) spec; a title is identified by its
 * provider id and asset id, as in CL3_0.
 */
public class CL1_1SpecHandler extends SingleTitleNewSpecHandler
{
    private static final String ADI_ROOTELEMENT_NAME = "ADI";

    public CL1_1SpecHandler()
    {
        // Both are inherited fields, set in the constructor so they hold before any other method
        // of the handler runs.
        alias = "CL1_1";
        rootElementName = ADI_ROOTELEMENT_NAME;
    }

    public IIdentifier extractId(Asset asset)
    {
        IdentifierBase id = getIdentifier();
        Map<String, String> idValues = new HashMap<String, String>();
        // A path with no field in the asset leaves its key out of the map instead of mapping it to
        // null. With the CL3_0 paths, an asset lacking a provider id yields a map holding only
        // assetId.
        for (Map.Entry<String, String> entry : id.getTTVPaths().entrySet())
        {
            Field f = asset.getFirstField(entry.getValue());
            if (f != null)
            {
                idValues.put(entry.getKey(), f.getValue());
            }
        }
        id.setSpecIdentifiers(idValues);
        return id;
    }

    public IdentifierBase getIdentifier()
    {
        // A new identifier on each call, so the values set by extractId are never shared between
        // assets.
        CL3_0_Identifier identifier = new CL3_0_Identifier();
        identifier.setSearchService(searchService);
        identifier.setMappingResourceUrl(mappingResourceUrl);
        return identifier;
    }
}
