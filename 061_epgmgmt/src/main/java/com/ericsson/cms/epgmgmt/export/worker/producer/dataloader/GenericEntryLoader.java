/*
 * Loads generic entry definitions by running the GENERIC_ENTRY_DEFINITION template from the
 * template map through a DataLoader. The extracted rows are held until getGenericEntries reads
 * them, and calling that getter before load yields null.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDGENERICENTRY;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDGENERICENTRYExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class GenericEntryLoader {

    private final String[] columns = new String[] { "definition_id", "definition_type" };

    private final DataLoader dataLoader;

    private OrderListValueMap<RowTypeSGDGENERICENTRY> genericEntries;

    private Map<String, String> sqlTemplates;

    /**
     * The map is stored by reference, so its templates are read only when load runs.
     */
    public GenericEntryLoader(final DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        this.dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
    }

    public void load() {
        RowTypeSGDGENERICENTRYExtractor extractor = new RowTypeSGDGENERICENTRYExtractor();
        // Overwrites the previous result on every call, using a new extractor each time.
        this.genericEntries = dataLoader.load(sqlTemplates.get("GENERIC_ENTRY_DEFINITION"),
                extractor).getDatas();
    }

    public OrderListValueMap<RowTypeSGDGENERICENTRY> getGenericEntries() {
        return genericEntries;
    }
}
