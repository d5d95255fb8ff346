package com.sysavio.metadatamanager.search;

import org.hibernate.SessionFactory;

import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;

/** Sets up the query builders of the metadata searches from their schema helper. */
public class QueryBuilderFactory {

    private ConditionBuilderFactory conditionBuilderFactory;
    private SearchSchemaHelper schemaHelper;
    private SessionFactory sessionFactory;
    private AssetSearchQueryBuilder assetSearchQueryBuilder;

    public void setCondidtionBuilderFactory(ConditionBuilderFactory conditionBuilderFactory) {
        this.conditionBuilderFactory = conditionBuilderFactory;
    }

    public void setSchemaHelper(SearchSchemaHelper schemaHelper) {
        this.schemaHelper = schemaHelper;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /** Makes the builders; the schema helper must be set. */
    public void init() {
        if (schemaHelper == null) {
            throw new IllegalStateException("No search schema helper set");
        }
        assetSearchQueryBuilder = new AssetSearchQueryBuilder(schemaHelper);
    }

    public AssetSearchQueryBuilder getAssetSearchQueryBuilder() {
        return assetSearchQueryBuilder;
    }
}
