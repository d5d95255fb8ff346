/*
 * Copies production EPG data into the H2 export tables for the task named by the exchange. Before
 * the copy it prepares the publish filter for that task and binds the task's partner id to the
 * current thread. Progress moves from 5 to 100, and a finished copy is logged against the partner.
 * Any failure is reported as a critical message entry and rethrown as ExportToStagingException.
 * Once a store exists, the H2 production tables are dropped whether the copy succeeds or fails,
 * and cancelling also shuts down the store's replicator.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.email.MessageEntry;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EmailAlertLevelEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PartnerTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.PluginLogComponent;
import com.ericsson.cms.epgmgmt.exception.ExportToStagingException;
import com.ericsson.cms.epgmgmt.job.AbstractManageableProcessor;
import com.ericsson.cms.epgmgmt.service.EpgDbStore;
import com.ericsson.cms.epgmgmt.service.EpgDbStoreFactory;
import com.ericsson.cms.epgmgmt.service.ITaskManager;
import com.ericsson.cms.epgmgmt.service.PublishFilterSource;
import com.ericsson.cms.epgmgmt.util.MessageEntryUtil;
import com.ericsson.cms.epgmgmt.util.PartnerIdThreadLocal;
import com.ericsson.cms.epgmgmt.util.RouteBuilderUtils;

import java.util.HashMap;
import java.util.Map;

import org.apache.camel.Exchange;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * This processor copy data from production environment to export environment.
 * 
 * 
 */
public class ExportToStagingProcessor extends AbstractManageableProcessor  {

    private static Logger auditLogger = Logger.getLogger("com.ericsson.cms.epgmgmt.AuditLogger");
    private static Logger logger = Logger.getLogger(ExportToStagingProcessor.class);

    private EpgDbStoreFactory dbOperationFactory;
    private PublishFilterSource publishFilterSource;
    private EpgDbStore epgDbOperation;
    private ITaskManager taskManager;

    @Override
    public void innerProcess(Exchange exchange) throws Exception {
        try {
            setProgress(5);
            logger.info("exec executeExportToStaging");
            // The task is found by the id carried on the exchange. It then sets up the publish
            // filter before the copy reads from it.
            Task task = taskManager.getTask(RouteBuilderUtils.getTaskId(exchange));

            publishFilterSource.init(task);

            logger.info("create dbOperation");

            epgDbOperation = dbOperationFactory.create();

            // logInfo reads the partner id back from this thread-local, so this call must come
            // first.
            PartnerIdThreadLocal.setPartnerId(task.getPartner().getId());

            this.checkCancel();

            Map<String, Object> model = new HashMap<String, Object>();
            String providerIds = publishFilterSource.getProviderId();

            model.put("provider_id", providerIds);

            // The copy uses the filter state prepared by init above.
            epgDbOperation.copyMasterProdToH2Exp(task, publishFilterSource);

            setProgress(100);

            epgDbOperation.logInfo("Copy data finished.", PluginLogComponent.EXPORT_TO_STG, PartnerIdThreadLocal.getPartnerId(), PartnerTypeEnum.Receiver);

        } catch (Exception e) {
            String errMsg = "Failed to export EPG data to exp tables";
            auditLogger.error(errMsg);
            MessageEntryUtil.addMessage(new MessageEntry(EmailAlertLevelEnum.CRITICAL, "", errMsg, PluginLogComponent.EXPORT_TO_STG));
            logger.error(errMsg, e);
            throw new ExportToStagingException(errMsg, e);
        } finally {
            if (epgDbOperation != null) {
                // Runs on success and on failure. The null check covers a failure before any store
                // was created.
                epgDbOperation.dropH2Prod();
            }
            logger.info("export done");
        }
    }

    @Autowired
    public void setDbStoreFactory(EpgDbStoreFactory dbOperationFactory) {
        this.dbOperationFactory = dbOperationFactory;
    }

    @Autowired
    public void setPublishFilterSource(PublishFilterSource publishFilterSource) {
        this.publishFilterSource = publishFilterSource;
    }

    @Autowired
    public void setTaskManager(ITaskManager taskManager) {
        this.taskManager = taskManager;
    }

    @Override
    public void cancel() {
        // The parent's cancel runs first, then the replicator of the store in use is shut down.
        super.cancel();

        if (epgDbOperation != null) {
            epgDbOperation.shutdownReplicator();
        }
    }

}
