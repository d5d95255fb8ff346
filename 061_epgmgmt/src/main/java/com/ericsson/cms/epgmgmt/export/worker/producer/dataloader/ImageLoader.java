/*
 * Loads image file rows for export. load fetches a URL prefix bean, gives it to a fresh media
 * extractor, and runs the IMAGE_FILES template through a DataLoader. The resulting map is kept for
 * getImages, which returns null until load has run.
 */
package com.ericsson.cms.epgmgmt.export.worker.producer.dataloader;

import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIA;
import com.ericsson.cms.epgmgmt.export.bo.RowTypeSGDMEDIAExtractor;
import com.ericsson.cms.epgmgmt.export.worker.ExceptionHandler;
import com.ericsson.cms.epgmgmt.lifecycle.ApplicationContextUtil;
import com.ericsson.cms.epgmgmt.utility.db.dataloader.DataLoader;
import com.ericsson.cms.epgmgmt.utility.misc.OrderListValueMap;

import java.util.Map;

import javax.sql.DataSource;

public class ImageLoader {

    /**
     * Only one column name is passed here, unlike the two used by the entry loaders.
     */
    private final String[] columns = new String[] { "IMAGE_FILE_ID" };

    private final DataLoader dataLoader;

    private OrderListValueMap<RowTypeSGDMEDIA> images;

    private Map<String, String> sqlTemplates;

    public ImageLoader(final DataSource dataSource, Map<String, String> sqlTemplates) {
        this.sqlTemplates = sqlTemplates;
        this.dataLoader = new DataLoader(dataSource, columns, new ExceptionHandler());
    }

    public void load() {
        // The prefix is fetched from the application context on every load, not in the
        // constructor.
        String imageExportUrlPrefix = ApplicationContextUtil.getBean("imageExportUrlPrefix", String.class);
        final RowTypeSGDMEDIAExtractor imageExtractor = new RowTypeSGDMEDIAExtractor();
        // The prefix is set on the extractor before the query runs with it.
        imageExtractor.setImageExportUrlPrefix(imageExportUrlPrefix);
        this.images = dataLoader.load(sqlTemplates.get("IMAGE_FILES"), imageExtractor).getDatas();
    }

    public OrderListValueMap<RowTypeSGDMEDIA> getImages() {
        return images;
    }

}
