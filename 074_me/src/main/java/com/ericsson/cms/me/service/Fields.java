/*
 * A plain serializable value built from one Field element of a mapping file, holding names, paths,
 * types and three flags. Equality and hash look only at name, path and asset type. As a result,
 * the LinkedHashSet in ECMFMappingReader keeps the first of several fields sharing those three
 * values and drops the later ones, even when their data type or flags differ.
 */
package com.ericsson.cms.me.service;

import java.io.Serializable;

/**
 * A field of a plug-in's ECMF mapping file: its name, the metadata path and asset type it maps
 * to, the data type, the provider's name for it and end-point mapping, and whether it is
 * required for a search, shown, and searchable.
 */
public class Fields implements Serializable {

    private static final long serialVersionUID = -6398843532694271226L;

    private String name;
    private String path;
    private String assetType;
    private String datatype;
    private String providerFieldName;
    private String endPointMapping;
    /**
     * All three flags default to false on a new instance. The reader sets display to true unless
     * the file says false.
     */
    private boolean required;
    private boolean display;
    private boolean searchable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public String getProviderFieldName() {
        return providerFieldName;
    }

    public void setProviderFieldName(String providerFieldName) {
        this.providerFieldName = providerFieldName;
    }

    public String getEndPointMapping() {
        return endPointMapping;
    }

    public void setEndPointMapping(String endPointMapping) {
        this.endPointMapping = endPointMapping;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    @Override
    public String toString() {
        // Prints name, path, asset type and data type only, leaving out the provider name,
        // end-point mapping and flags.
        return "Fields [name=" + name + ", path=" + path + ", assetType=" + assetType + ", datatype=" + datatype + "]";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Example: name "A" with null path and asset type gives 31 * 1 + 65 = 96, then 31 * 96 =
        // 2976, then 31 * 2976 = 92256.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((assetType == null) ? 0 : assetType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // The instanceof test also rejects null. A subclass instance with the same three values
        // compares equal.
        if (!(obj instanceof Fields))
            return false;
        Fields other = (Fields) obj;
        return (name == null ? other.name == null : name.equals(other.name))
            && (path == null ? other.path == null : path.equals(other.path))
            && (assetType == null ? other.assetType == null : assetType.equals(other.assetType));
    }
}
