package com.sysavio.content.metadata;

import com.sysavio.metadatamanager.util.FieldAliasMappingReader;

/**
 * Translates the field names of workflow requests: an alias of the internal (TTV) model (e.g.
 * "ProviderId") becomes its XPath; an XPath stays as it is.
 */
public class MetadataServiceImpl implements IMetadataService {

    public String translateXPath(String xpath) {
        if (xpath == null) {
            return null;
        }
        String aliased = FieldAliasMappingReader.getInstance().getAliasMap().get(xpath.trim());
        return aliased != null ? aliased : xpath;
    }

    public String getServiceName() {
        return IMetadataService.class.getName();
    }

    public void start() {
    }

    public void stop() {
    }
}
