/*
 * performOperation answers each request with a plain acknowledgement built from that request, and
 * performAssetOperation returns null for any title and asset. Neither method reads the message
 * fields, XPath constants or logger declared here, so no title or asset data is read or saved.
 */
package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata.AbstractAssetMessageDispatcher;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

@Deprecated
public class SaveReportTitleInfoMessageDispather extends AbstractAssetMessageDispatcher
{
   private static final String WORKORDER_ID = "workorderId";
   private static final String TITLE_ID = "titleId";
   private static final String ASSET_TYPES_STR = "assetTypesStr";

   private static final String TITLE_BRIEF_XPATH = "/Fields/Title/ShortTitle/Value";
   private static final String PKG_ASSET_ID_XPATH = "/Fields/Identifier/Id";
   private static final String LICENSE_START_DATE_XPATH = "/Fields/Rights/LicensingWindowStart";
   private static final String LICENSE_END_DATE_XPATH = "/Fields/Rights/LicensingWindowEnd";
   private static final String PROVIDER_ID_XPATH = "/Fields/ProviderInfo/Identifier/Id";
   private static final String PROVIDER_NAME_XPATH = "/Fields/ProviderInfo/Name";

   private static final Logger logger = Logger.getLogger(SaveReportTitleInfoMessageDispather.class);

   @Override
   @Transactional
   protected WorkflowMessage performOperation(final WorkflowMessage message,
         WorkflowMessage response)
         throws Exception
   {
      // The response passed in is discarded and replaced by an ack made from the incoming message,
      // so callers always get the ack.
      response = WorkflowMessageFactory.createAckMessage(message);
      return response;
   };

   @Override
   protected WorkflowMessage performAssetOperation(final WorkflowMessage message, Title title, Asset asset)
   {
      // No per-asset work is done; the result is null whatever title and asset are given.
      return null;
   }

}
