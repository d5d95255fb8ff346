package com.sysavio.metadatamanager.specimpl.ttv;

import java.util.Collections;
import java.util.Map;

import com.sysavio.metadatamanager.specimpl.IdentifierBase;

/** The TTV identifier of an asset as a specification key: its /Fields/Identifier/Id. */
public class TTVIdentifier extends IdentifierBase {

    private static final Map<String, String> TTV_PATHS = Collections.singletonMap("Id", TTVId.ASSET_ID_XPATH);

    @Override
    public Map<String, String> getTTVPaths() {
        return TTV_PATHS;
    }
}
