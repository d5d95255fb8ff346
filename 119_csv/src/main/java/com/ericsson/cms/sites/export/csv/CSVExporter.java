/*
 * Writes a UTF-8 CSV file with one header row and one row per site title, with columns taken from
 * the "targetedTitlesColumns" table configuration of the injected asset specification manager. The
 * header loop and the data loop walk the same column list, and both drop the thumbnail column, so
 * cells stay aligned with headers. Id, status and status update time come from the title and the
 * site title. Any other column is read by field name from the first asset found under the title's
 * root asset along the column's TitleSection path. Text values pass through encodeValue for CSV
 * quoting.
 */
package com.ericsson.cms.sites.export.csv;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.export.ISiteExporter;
import com.sysavio.cms.contentmgmt.service.specification.IAssetSpecificationManager;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.web.table.Column;
import com.sysavio.workflow.web.table.Table;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Exporter implementation that generates CSV file based on assets for the site titles.
 * 
 */
public class CSVExporter implements ISiteExporter {

    private static Logger logger = Logger.getLogger(CSVExporter.class);

    // Constants
    // ------------------------------------------------------------------------------------------------------

    private static final String TABLE_NAME                 = "targetedTitlesColumns";

    /**
     * Used both to separate cells and, in encodeValue, to decide when a value needs quoting.
     */
    private static final char   DELIMITER                  = ',';

    private static final String COLUMN_NAME_ID                  = "id";
    private static final String COLUMN_NAME_STATUS              = "status";
    private static final String COLUMN_NAME_THUMBNAIL           = "thumbnail";
    private static final String COLUMN_NAME_STATUS_UPDATE_TIME  = "statusUpdateTime";


    /**
     * Resolves the lowercased status keys used in the status column.
     */
    private static final LocalizedMessageUtil messageUtil         = new LocalizedMessageUtil("site", "com.ericsson.cms.sites.ui.client.i18n.SitesConstants", null);

    // Variables
    // ------------------------------------------------------------------------------------------------------

    private IAssetSpecificationManager specManager = (IAssetSpecificationManager) InjectionUtil
            .injectInstance("cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);

    /**
     * Set parameters for the export. The parameters are only logged.
     * @param params    export parameters
     */
    @Override
    public void setParams(Map<String,String> params){
        logger.info("params : " + params);
    }

    /**
     * Generate CSV File at the given path.
     * 
     * @param distSite    Distribution site
     * @param siteTitles  Site titles for the site
     * @param filePath    File where the CSV file is generated
     */
    @Override
    public void exportTitles(
            DistributionSite distSite, 
            Collection<DistributionSiteTitle> siteTitles, 
            String filePath
    ) {
        logger.info(distSite);

        // Fetched once per export; both the header and the row loops iterate its columns in the
        // same order.
        Table table = this.specManager.getTableConfiguration(TABLE_NAME);

        BufferedWriter out = null;
        try{
            // FileOutputStream truncates any existing file at this path, and the explicit UTF-8
            // charset keeps output independent of the platform default.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(filePath)), Charset.forName("UTF-8")));

            StringBuilder sb = new StringBuilder();
            //Add header
            for (Column col : table.getColumns()) {

                // Thumbnail columns are matched as in data rows: a column with a TitleSection
                // attribute on its parameter, any other on its method name.
                String columnName = col.getMethodName();
                if(col.getColumnAttribute("TitleSection") != null){
                    columnName = col.getParameter();
                }

                // Skip thumbnail
                if(COLUMN_NAME_THUMBNAIL.equals(columnName)){
                    continue;
                }

                // A delimiter goes before every header cell but the first, detected here by the
                // builder still being empty.
                if (sb.length() > 0) {
                    sb.append(DELIMITER);
                }
                encodeValue(sb, col.getColumnName());
            }
            out.write(sb.toString());
            out.newLine();

            //Add data rows

            for(DistributionSiteTitle dst : siteTitles) {

                logger.info("Got dst : " + dst);

                Title title = dst.getTitle();
                Asset rootAsset =  title.getAsset();

                // A fresh builder per row; data rows track the first cell with a flag because a
                // cell may append nothing.
                sb = new StringBuilder();
                boolean firstCell = true;

                for (Column col : table.getColumns()) {

                    String columnName = col.getMethodName();
                    List<String>assetTypes = new ArrayList<String>();

                    // A TitleSection attribute such as "Series/Episode" becomes the asset type
                    // list ["Series", "Episode"], and the column's parameter then names the field
                    // to read. Columns without the attribute keep an empty type list.
                    if(col.getColumnAttribute("TitleSection") != null){
                        columnName = col.getParameter();

                        String sectionName = col.getColumnAttribute("TitleSection");

                        String[] sectionNameParts = sectionName.split("/");

                        for (String sectionNamePart : sectionNameParts) {
                            assetTypes.add(sectionNamePart);
                        }

                    }

                    // Skip thumbnail
                    if(COLUMN_NAME_THUMBNAIL.equals(columnName)){
                        continue;
                    }

                    // The delimiter is written even for cells that end up empty, so every row has
                    // the same number of cells as the header.
                    if (!firstCell) {
                        sb.append(DELIMITER);
                    }
                    firstCell = false;
                    if(COLUMN_NAME_ID.equals(columnName)){
                        // Id and update time are appended as is, without encodeValue quoting.
                        sb.append(title.getId());
                    }else if(COLUMN_NAME_STATUS.equals(columnName)){
                        // The status name is lowercased with spaces turned to underscores, so
                        // "PENDING" looks up key "pending". String.valueOf writes "null" if no
                        // message is returned.
                        encodeValue(sb, String.valueOf(messageUtil.getMessageValue(dst.getStatus().name().toLowerCase().replaceAll(" ", "_"))));
                    }else if(COLUMN_NAME_STATUS_UPDATE_TIME.equals(columnName)){
                        sb.append(dst.getStatusUpdatedTime());
                    }else {
                        // Only the first asset along the lineage is used; if none is found the
                        // cell stays empty.
                        List<Asset>assets = rootAsset.getAllAssetsWithLineage(assetTypes);
                        if(!assets.isEmpty()){
                            Asset asset = assets.get(0);
                            Field field = asset.getFirstField(columnName);
                            if(field != null){
                                encodeValue(sb, field.getValue());
                            }else{
                                // Appends nothing, leaving an empty cell between delimiters.
                                sb.append("");
                            }
                        }
                    }
                }
                out.write(sb.toString());
                out.newLine();
            }
            // Closing inside the try lets a flush failure reach the catch; the finally block then
            // closes again.
            out.close();

        }catch(Exception e){
            logger.error("Exception occured exporting titles : " + e,e);
            // Any failure while reading titles or writing is logged and rethrown unchecked to the
            // caller.
            throw new RuntimeException(e);
        }finally{
            if(out != null){
                try{
                    out.close();
                }catch(Exception ce){
                    logger.error("Exception occured closing export file : " + ce,ce);
                }
            }
        }

        logger.info(filePath);

    }

    /**
     * Appends value to sb using CSV quoting; value must not be null. The position where the value
     * starts is kept so the opening quote can be inserted once the first delimiter or quote turns
     * up, after earlier characters are already written. For example, a"b becomes "a""b": 'a' is
     * appended, the quote inserts an opening quote at the start and is doubled, then 'b' and the
     * closing quote follow.
     */
    private void encodeValue(StringBuilder sb, String value) {
        boolean wrapWithQuotes = false;
        int startIndex = sb.length();
        for (int i = 0; i < value.length(); i++) {
            char chr = value.charAt(i);
            if (!wrapWithQuotes && (chr == DELIMITER || chr == '"')) {
                // Wrap the value with quotes if it contains the delimiter or quotes
                wrapWithQuotes = true;
                sb.insert(startIndex, '"');
            }
            // Quotes are escaped by doubling them
            if (chr == '"') {
                sb.append('"');
            }
            // Line breaks are replaced with spaces
            if (chr == '\r' || chr == '\n') {
                sb.append(' ');
            } else {
                sb.append(chr);
            }
        }
        if (wrapWithQuotes) {
            sb.append('"');
        }
    }
}
