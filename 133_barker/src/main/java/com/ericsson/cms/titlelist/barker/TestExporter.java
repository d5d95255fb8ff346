/*
 * A site exporter that writes no file: it only logs, at debug level, the parameters, the
 * distribution site, each title with its asset fields, and the target path.
 */
package com.ericsson.cms.titlelist.barker;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.export.ISiteExporter;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

public class TestExporter implements ISiteExporter {
  
  private static final Logger logger = Logger.getLogger(TestExporter.class);


  @Override
  public void setParams(Map<String, String> params) {
    logger.debug("Params: " + params);
  }

  @Override
  public void exportTitles(DistributionSite distSite, Collection<DistributionSiteTitle> siteTitles, String filePath) {
    logger.debug(distSite);
    // Calls getAsset on every title, so each site title needs a title that has an asset.
    for (DistributionSiteTitle dst : siteTitles) {
      Title t = dst.getTitle();
      logger.debug(t + " | " + t.getAsset().getFields());
    }
    logger.debug(filePath);
  }



}
