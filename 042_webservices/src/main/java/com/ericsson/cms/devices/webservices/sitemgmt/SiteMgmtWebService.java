/*
 * Site-management web service that relies on the generic dispatching in AbstractDispatcherService
 * and supplies only its own logger plus the mapping file name and node name that the base class
 * asks for through the two overrides.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;

import org.apache.log4j.Logger;

public class SiteMgmtWebService extends AbstractDispatcherService {
  
  private static final String SITE_MGMT_HANDLER_MAPPING_FILE = "SiteMessageHandlers.xml";
  private static final String SITE_MGMT_HANDLER_NODE_NAME = "SiteMessageHandler";

  private static final Logger logger = Logger.getLogger(SiteMgmtWebService.class);

  public SiteMgmtWebService(){
    super();
    // Handing the logger to the base class makes its output appear under this service's category.
    setLogger(logger);
  }

  @Override
  protected String getHandlerMappingFileName() {
    return SITE_MGMT_HANDLER_MAPPING_FILE;
  }

  @Override
  protected String getHandlerNodeName() {
    return SITE_MGMT_HANDLER_NODE_NAME;
  }
}
