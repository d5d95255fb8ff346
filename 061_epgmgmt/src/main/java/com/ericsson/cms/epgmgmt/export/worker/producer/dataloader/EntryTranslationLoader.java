/*
 * Runs the entry-definition translation query named ENTRY_DEFINITION_TRANSLATIONS, taken from a
 * supplied template map, through a DataLoader and keeps the extracted rows for later reads. The
 * constructor only wires up the loader. load must run before getEntryTranslations, which returns
 * null until then.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDENTRYTRANSLATION;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDENTRYTRANSLATIONExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class EntryTranslationLoader {

    /**
     * Column names handed to the DataLoader at construction; the generic entry loader passes the
     * same pair.
     */
    private final String[] columns = new String[] { "definition_id", "definition_type" };

    private final DataLoader dataLoader;

    private OrderListValueMap<RowTypeSGDENTRYTRANSLATION> entryTranslations;

    private Map<String, String> sqlTemplates;

    public EntryTranslationLoader(final DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        this.dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
    }

    public void load() {
        RowTypeSGDENTRYTRANSLATIONExtractor extractor = new RowTypeSGDENTRYTRANSLATIONExtractor();
        // Each call builds a fresh extractor and replaces any earlier result. The template is
        // looked up here rather than in the constructor.
        this.entryTranslations = dataLoader.load(sqlTemplates.get("ENTRY_DEFINITION_TRANSLATIONS"),
                extractor).getDatas();
    }

    public OrderListValueMap<RowTypeSGDENTRYTRANSLATION> getEntryTranslations() {
        return entryTranslations;
    }
}
