package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.metadatamanager.search.SearchSchemaHelper;
import com.sysavio.metadatamanager.search.oracle.AssetSearchQueryBuilder;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.workflow.core.service.Service;

import org.hibernate.Session;

/**
 * Reads a field of a title's metadata document (the latest revision in the metadata table) by
 * the title's id.
 */
public class TitleAssetInfoProvider implements Service {

    private AssetSearchQueryBuilder queryBuilder;

    @Override
    public String getServiceName() {
        return "Title Asset Info Provider";
    }

    @Override
    public void start() {
        queryBuilder = new AssetSearchQueryBuilder(new SearchSchemaHelper());
    }

    @Override
    public void stop() {
    }

    /** The (first) value of the field of the asset of the title; null if it has none. */
    public String getFieldValue(long titleId, String assetPath, String fieldXpath) {
        String sql = "select " + queryBuilder.getExtractValue(assetPath, fieldXpath) + " from PMM_TITLE T join MDM_METADATA "
            + AssetSearchQueryBuilder.METADATA_ALIAS + " on " + AssetSearchQueryBuilder.METADATA_ALIAS
            + ".document_id = T." + QueryHelperBase.titleColumn("documentId") + " where T."
            + QueryHelperBase.titleColumn("id") + " = :titleId";
        Session session = HibernateContext.getContext().getSessionFactory().openSession();
        try {
            Object value = session.createNativeQuery(sql).setParameter("titleId", titleId).uniqueResult();
            return value == null ? null : value.toString();
        } finally {
            session.close();
        }
    }
}
