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
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Exports titles to CSV file.
 */
public class CSVExporter implements ISiteExporter {
  
  private static Logger logger = Logger.getLogger(CSVExporter.class);
  
  private static final String TABLE_NAME = "targetedTitlesColumns";
  
  private static final char DELIMITER = ',';
  
  private static final String COLUMN_NAME_ID = "id";
  private static final String COLUMN_NAME_STATUS = "status";
  private static final String COLUMN_NAME_DIST_FAILED_REASON = "distributionFailureReason";
  private static final String COLUMN_NAME_THUMBNAIL = "thumbnail";
  private static final String COLUMN_NAME_MASTER_TITLE_ID = "originalId";
  private static final String COLUMN_NAME_STATUS_UPDATE_TIME = "statusUpdateTime";
  
  private static final LocalizedMessageUtil MESSAGE_UTIL = new LocalizedMessageUtil("site", 
      "com.ericsson.cms.sites.ui.client.i18n.SitesConstants", null);
  
  private IAssetSpecificationManager specManager;

  public CSVExporter() {
    super();
    
    // The specification manager is looked up once per exporter instance. It supplies the column
    // layout for every export.
    specManager = InjectionUtil.injectInstance(
        "cms/AssetSpecificationManager/local", IAssetSpecificationManager.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setParams(Map<String, String> params) {
    // Parameters are only logged. They do not change the export.
    logger.info("params : " + params);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void exportTitles(DistributionSite distSite,
      Collection<DistributionSiteTitle> siteTitles, String filePath) {
    logger.info(distSite);
    
    Table table = specManager.getTableConfiguration(TABLE_NAME); 
    
    try(OutputStream os = new FileOutputStream(new File(filePath));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));) {
      
      // create the header
      StringBuilder sb = new StringBuilder();
      for (Column col : table.getColumns()) {
        String columnName = col.getMethodName();
        if (col.getColumnAttribute("TitleSection") != null) {
          columnName = col.getParameter();
        }
        // Thumbnail columns are never exported.
        if (COLUMN_NAME_THUMBNAIL.equals(columnName)) {
          continue;
        }
        if (sb.length() > 0) {
          sb.append(DELIMITER);
        }
        
        encodeValue(sb, col.getColumnName());
      }
      out.write(sb.toString());
      out.newLine();
      
      for (DistributionSiteTitle dst : siteTitles) {
        logger.info("Got distribution site title: " + dst);
        
        Title title = dst.getTitle();
        Asset rootAsset = title.getAsset();

        String rowString = createRowDataString(table, dst, title, rootAsset);
        out.write(rowString);
        out.newLine();
      }
      
      
    } catch (Exception e) {
      logger.error("Exception occurred exporting titles : " + e, e);
      throw new RuntimeException(e);
    }
    
    logger.info(filePath);
  }
  
  /**
   * Create a row of data with all relevant column data.
   * 
   * @param table
   * @param dst
   * @param title
   * @param rootAsset
   * @return the row of data.
   */
  private String createRowDataString(Table table, DistributionSiteTitle dst, Title title, Asset rootAsset) {
    StringBuilder sb = new StringBuilder();
    boolean firstCell = true;
    
    for (Column col : table.getColumns()) {
      String columnName = col.getMethodName();
      List<String> assetTypes = new ArrayList<>(0);

      // A TitleSection attribute means the value comes from a descendant asset. Its parameter
      // holds the field name, and the section splits on "/" into the ordered asset-type lineage,
      // e.g. "A/B" gives [A, B].
      if (col.getColumnAttribute("TitleSection") != null) {
        // It comes from a child asset
        columnName = col.getParameter();
        String sectionName = col.getColumnAttribute("TitleSection");
        String[] sectionNameParts = sectionName.split("/");
        assetTypes.addAll(Arrays.asList(sectionNameParts));
      }
      // Thumbnail columns are left out of the file, as in the header.
      if (COLUMN_NAME_THUMBNAIL.equals(columnName)) {
        continue;
      }
      
      if (!firstCell) {
        sb.append(DELIMITER);
      }
      firstCell = false;
      
      switch (columnName) {
      case COLUMN_NAME_ID:
        sb.append(title.getId());
        break;
      case COLUMN_NAME_MASTER_TITLE_ID:
        sb.append(title.getOriginalId());
        break;
      case COLUMN_NAME_STATUS:
        // The status enum name is lowercased with spaces turned into underscores to form the
        // message key, e.g. FAILED looks up "failed".
        encodeValue(sb, String.valueOf(MESSAGE_UTIL.getMessageValue(dst.getStatus().name().toLowerCase().replace(" ", "_"))));
        break;
      case COLUMN_NAME_STATUS_UPDATE_TIME:
        sb.append(dst.getStatusUpdatedTime());
        break;
      case COLUMN_NAME_DIST_FAILED_REASON:
        // A null failure reason is written as an empty field.
        encodeValue(sb, dst.getFailureReason() == null ? "" : dst.getFailureReason());
        break;
      default:
        // Now handle MD fields.
        appendFirstField(sb, rootAsset, columnName, assetTypes);
      }
    }    

    return sb.toString();
  }
  
  /**
   * Get the first field value given the field name and asset types, and append it to the row.
   * Nothing is appended if no asset of the correct type is found or if the field is not in that asset.
   * 
   * @param sb the string to which to append the value.  Must not be {@code null}.
   * @param rootAsset the asset from which to search for fields.  Must not be {@code null}.
   * @param name the name of the field.  Must not be {@code null}.
   * @param assetTypes the keys of the assets to search.  These are taken as an ordered list of asset display types, 
   * meaning that this method searches recursively for assets of the given type(s), and then for the given field 
   * in assets that match all the types in the list.  If empty, this method tries to find a field in the root asset.
   */
  private void appendFirstField(StringBuilder sb, Asset rootAsset, String name, List<String> assetTypes) {
    // Only the first asset matching the lineage is read. With an empty type list the field is
    // looked up from the root asset.
    List<Asset> assets = rootAsset.getAllAssetsWithLineage(assetTypes);
    if (!assets.isEmpty()) {
      Asset asset = assets.get(0);
      Field field = asset.getFirstField(name);
      if (field != null) {
        encodeValue(sb, field.getValue());
      }
    }
  }
  
  /**
   * Append the given value to the string representation, replacing special characters and 
   * adding support for multi-line strings.  This will also escape the string and enclose it 
   * in quotes if necessary.
   * 
   * @param sb - the StringBuilder to write to.
   * @param value the value to append.
   */
  private void encodeValue(StringBuilder sb, String value) {
	  // Quoting is added lazily. The opening quote is inserted at startIndex only when the first
	  // delimiter or quote is seen, so plain values stay unquoted. For example, a,"b is written as
	  // "a,""b".
	  final char  QUOTE = '"';
	  final char  NEW_LINE = '\n';
	  final char  CARRIAGE_RETURN = '\r';
	  final char  REPLACEMENT = ' ';
	  final char  DELIMITER = ',';

    boolean wrapWithQuotes = false;
    int startIndex = sb.length();
    for(int i = 0; i < value.length(); i++) {
      char chr = value.charAt(i);
      
      // This runs at most once per value, because wrapWithQuotes then stays true.
      if ((!wrapWithQuotes) && ((chr == DELIMITER) || (chr == QUOTE))) {
        wrapWithQuotes = true;
        sb.insert(startIndex, QUOTE);
      }
      // An embedded quote is doubled: this appends one quote and the append below adds the
      // original.
      if(chr == QUOTE) {
        sb.append(QUOTE);
      }
      
      // CR and LF become spaces, so every record stays on one physical line. They never cause
      // quoting on their own.
      if((chr == CARRIAGE_RETURN) || (chr == NEW_LINE)) {
        sb.append(REPLACEMENT);
      }
      else {
        sb.append(chr);
      }
      
    }
    
    if (wrapWithQuotes) {
      sb.append(QUOTE);
    }
  }

}
