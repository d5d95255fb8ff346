package com.sysavio.watchpoint.pmm.title.search;

import org.hibernate.engine.spi.SessionFactoryImplementor;

import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

/**
 * Picks the title search work by the database behind the PMM session factory (Oracle or
 * PostgreSQL).
 */
public class TitleSearchWorkFactory {

    /**
     * @return true if the PMM session factory's dialect is an Oracle one
     */
    public static boolean isOracle() {
        SessionFactoryImplementor sf = (SessionFactoryImplementor) HibernateContext.getContext().getSessionFactory();
        return sf.getJdbcServices().getDialect().getClass().getName().contains("Oracle");
    }

    /** The service that reads single fields of titles' metadata documents. */
    public static TitleAssetInfoProvider createAssetInfoProvider() {
        return new TitleAssetInfoProvider();
    }

    /**
     * The query of the titles (column 1) and assets (column 2) that hold a file of the name (the
     * locator's last path part) and belong to the provider (the document's provider id), from the
     * assets' fields of the current documents. The values are quoted literals, as the caller runs
     * the text.
     */
    public static String getFileSearchQuery(String fileName, String providerId) {
        String name = fileName.replace("'", "''");
        String escaped = name.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        StringBuilder q = new StringBuilder();
        q.append("SELECT DISTINCT T.").append(QueryHelperBase.titleColumn("id")).append(", f.asset_id");
        q.append(" FROM PMM_TITLE T JOIN mdm_asset_field f ON f.document_id = T.").append(QueryHelperBase.titleColumn("documentId"));
        q.append(" WHERE f.xpath LIKE '%/Locator/Uri' AND (f.value = '").append(name);
        q.append("' OR f.value LIKE '%/").append(escaped).append("'").append(isOracle() ? " ESCAPE '\\'" : "").append(")");
        if (providerId != null) {
            q.append(" AND EXISTS (SELECT 1 FROM mdm_asset_field p WHERE p.document_id = f.document_id");
            q.append(" AND p.xpath LIKE '%/ProviderInfo/Identifier/Id' AND p.value = '").append(providerId.replace("'", "''")).append("')");
        }
        return q.toString();
    }
}
