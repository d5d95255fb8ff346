package com.sysavio.metadatamanager.search.oracle;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;

/**
 * SQL parts that read title metadata in searches: the metadata document of a title is the
 * {@code metadata} xml of its row in MDM_METADATA, joined as {@code mdm} by document id.
 */
public class AssetSearchQueryBuilder {

    /** The alias the search queries give the metadata table. */
    public static final String METADATA_ALIAS = "mdm";

    private final SearchSchemaHelper schemaHelper;

    public AssetSearchQueryBuilder(SearchSchemaHelper schemaHelper) {
        this.schemaHelper = schemaHelper;
    }

    /**
     * The SQL expression of the (first) value of the field of the asset, as text, e.g.
     * {@code cast((xpath('/ECMFSpec/PACKAGE/TITLE/Fields/Name/text()', mdm.metadata))[1] as text)}.
     */
    public String getExtractValue(String assetPath, String fieldXpath) {
        String path = "/" + schemaHelper.prepareSelectXpath(assetPath, fieldXpath, false);
        if (path.substring(path.lastIndexOf('/') + 1).indexOf('@') < 0) {
            path = path + "/text()";
        }
        // The path is a literal of the query: quotes are doubled.
        return "cast((xpath('" + path.replace("'", "''") + "', " + METADATA_ALIAS + ".metadata))[1] as text)";
    }
}
