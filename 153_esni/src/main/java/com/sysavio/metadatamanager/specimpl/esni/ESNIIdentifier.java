package com.sysavio.metadatamanager.specimpl.esni;

import java.util.LinkedHashMap;
import java.util.Map;

import com.sysavio.metadatamanager.specimpl.IdentifierBase;

/** The ESNI identifier of a title: its provider id and its asset id. */
public class ESNIIdentifier extends IdentifierBase {

    private static final Map<String, String> TTV_PATHS = new LinkedHashMap<String, String>();

    static {
        TTV_PATHS.put("providerId", "/Fields/ProviderInfo/Identifier/Id");
        TTV_PATHS.put("assetId", "/Fields/Identifier/Id");
    }

    @Override
    public Map<String, String> getTTVPaths() {
        return TTV_PATHS;
    }
}
