/*
 * Loads image translation rows through a DataLoader, using the SQL template stored under
 * "IMAGE_TRANSLATIONS", and keeps the resulting map for later reads; load must run before
 * getImageTranslation returns data.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIATRANSLATION;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIATRANSLATIONExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class ImageTranslationLoader {
    /**
     * Column list handed to the DataLoader; IMAGE_ID is the only column named.
     */
    private final String[] columns = { "IMAGE_ID" };
    private final DataLoader dataLoader;
    /**
     * Stays null until load runs.
     */
    private OrderListValueMap<RowTypeSGDMEDIATRANSLATION> imageTranslation;
    private Map<String, String> sqlTemplates;

    public ImageTranslationLoader(DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        this.dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());

    }

    public void load() {
        // Each call replaces the previously held map rather than merging into it.
        imageTranslation = dataLoader.load(sqlTemplates.get("IMAGE_TRANSLATIONS"),
                new RowTypeSGDMEDIATRANSLATIONExtractor()).getDatas();
    }

    /**
     * Returns null if load has not yet been called.
     */
    public OrderListValueMap<RowTypeSGDMEDIATRANSLATION> getImageTranslation() {
        return imageTranslation;
    }

}
