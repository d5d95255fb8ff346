package com.sysavio.metadatamanager.specimpl;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

/**
 * The identifier of an asset in a specification: its key values by key name. Each key is a field
 * of the internal model ({@link #getTTVPaths()}); the stored asset is found through the search
 * service by those fields.
 */
public abstract class IdentifierBase implements IIdentifier {

    private Map<String, String> specIdentifiers = new LinkedHashMap<String, String>();
    private String mappingResourceUrl;
    private AssetSearchService searchService;

    /** The TTV XPath of each key, by key name. */
    public abstract Map<String, String> getTTVPaths();

    @Override
    public Map<String, String> getSpecIdentifiers() {
        return specIdentifiers;
    }

    public void setSpecIdentifiers(Map<String, String> specIdentifiers) {
        this.specIdentifiers = specIdentifiers;
    }

    @Override
    public boolean isValidIdentifier() {
        for (String key : getTTVPaths().keySet()) {
            String value = specIdentifiers.get(key);
            if (value == null || value.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public TTVId getAssetTTVId() throws SearchException {
        Asset asset = getAsset();
        return asset == null ? null : asset.getTTVId();
    }

    @Override
    public Asset getAsset() throws SearchException {
        if (!isValidIdentifier()) {
            return null;
        }
        Map<String, String> fieldValues = new HashMap<String, String>();
        for (Map.Entry<String, String> key : getTTVPaths().entrySet()) {
            fieldValues.put(key.getValue(), specIdentifiers.get(key.getKey()));
        }
        return searchService.findAsset(fieldValues);
    }

    public String getMappingResourceUrl() {
        return mappingResourceUrl;
    }

    public void setMappingResourceUrl(String mappingResourceUrl) {
        this.mappingResourceUrl = mappingResourceUrl;
    }

    public AssetSearchService getSearchService() {
        return searchService;
    }

    public void setSearchService(AssetSearchService searchService) {
        this.searchService = searchService;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + specIdentifiers;
    }
}
