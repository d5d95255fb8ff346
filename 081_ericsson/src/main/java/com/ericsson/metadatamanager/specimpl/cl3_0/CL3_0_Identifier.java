package com.ericsson.metadatamanager.specimpl.cl3_0;

import com.sysavio.metadatamanager.specimpl.IdentifierBase;

import java.util.LinkedHashMap;
import java.util.Map;

/** The CableLabs ADI 3.0 identifier of a title: its provider id and its asset id. */
public class CL3_0_Identifier extends IdentifierBase {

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
