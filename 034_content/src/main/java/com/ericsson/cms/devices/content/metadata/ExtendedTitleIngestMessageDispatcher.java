/*
 * An abstract title ingest dispatcher whose only change is to take its title manager from the EJB
 * services provider on each call.
 */
package com.ericsson.cms.devices.content.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest.TitleIngestMessageDispatcher;
import com.ericsson.cms.prepack.ejbservices.EjbServicesProvider;
import com.sysavio.watchpoint.pmm.title.ITitleManager;

@Deprecated
public abstract class ExtendedTitleIngestMessageDispatcher extends TitleIngestMessageDispatcher
{

   @Override
   protected ITitleManager getTitleManager()
   {
      return EjbServicesProvider.getTitleManager();
   }

}
