/*
 * Exports a title's metadata as an XML document to a file path given in the request, and
 * acknowledges with result SUCCESS. handleWorkflowMessage checks the three required keys and loads
 * the title through the ITitleManager found in the default ServiceRegistry. It then resolves the
 * spec alias to a handler and confirms that the output file's parent directory exists before any
 * export. Each of these checks fails with a MessageHandlerException coded ERR-003. As a
 * CMDeprecatedDispatcher subclass, its responses also carry a note naming replacement 01CM23.
 */
package com.ericsson.cms.devices.content.communication;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.util.Binder;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.File;

import org.w3c.dom.Document;

@Deprecated
public class GenerateMetadataMessageHandler extends CMDeprecatedDispatcher {

    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";
    private static final String OUTPUT_METADATA_FILE_PATH = "outputMetadataFilePath";
    private static final String SPEC = "spec";
    private static final String TITLE_ID = "titleId";

    public GenerateMetadataMessageHandler(IDispatcherConfiguration conf, IDestination destination) {
        // The replacement UID and name passed up here are written by CMDeprecatedDispatcher into
        // both normal responses and nack messages.
        super(conf, destination, "01CM23", "Get Title Metadata");
    }

    @Transactional
    @Override
    public WorkflowMessage handleWorkflowMessage(WorkflowMessage message) throws Exception {
        // All three keys must be present; spec and the output path are later read trimmed.
        Util.validateRequired(message, TITLE_ID, SPEC, OUTPUT_METADATA_FILE_PATH);

        Long titleId = Util.getLongValue(message, TITLE_ID);

        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);
        Title title = null;
        // Any exception from the lookup, not only persistence errors, is rewrapped with the
        // original kept as cause.
        try {
            title = service.get(titleId);
        } catch (Exception e) {
            String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        }

        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        String spec = Util.getStringValueTrimmed(message, SPEC);
        ISpecHandler specHandler = getSpecificationByAlias(spec);
        if (specHandler == null) {
            String msg = "Could not find specification with matching alias: " + spec;
            throw new MessageHandlerException("ERR-003", msg);
        }

        String outputMetadataFilePath = Util.getStringValueTrimmed(message, OUTPUT_METADATA_FILE_PATH);
        File outputFile = new File(outputMetadataFilePath);
        File paretDir = outputFile.getParentFile();

        // getParentFile returns null for a bare name with no directory part, such as "out.xml", so
        // that case fails the same way as a missing directory; the output file itself need not
        // exist yet.
        if (paretDir == null || !paretDir.exists()) {
            String msg = "Directory " + paretDir + " doesn't exists on File System";
            logger.error(msg);
            throw new MessageHandlerException("ERR-003", msg);
        }

        // If the title is in DRAFT status, export its previous revision instead
        if (title.getStatus().equals(TitleStatus.DRAFT)) {
            // A draft's latest revision is uncommitted, so the revision before it is loaded
            // instead: latest 3 loads revision "2", while latest 1 gives 0 and is rejected as
            // never committed. A TitlePersistenceException from the revision lookup is reported
            // with the same message.
            try {
                int revision = title.getAsset().getLatestRevisionNumber() - 1;
                if (revision <= 0) {
                    String msg = "Title metadata has yet to be committed.";
                    throw new MessageHandlerException("ERR-003", msg);
                }
                title = service.get(titleId, Integer.toString(revision));
            } catch (TitlePersistenceException tpe) {
                String msg = "Title metadata has yet to be committed.";
                throw new MessageHandlerException("ERR-003", msg);
            }
        }

        Document doc = null;
        // The alias ttv, in any letter case, is bound with Binder rather than the resolved
        // handler, yet a handler must still have been found for it above.
        if (spec.trim().equalsIgnoreCase("ttv")) {
            doc = new Binder().bind(title.getAsset());
        } else {
            doc = specHandler.convertAssetToXMLDocument(title.getAsset());
        }

        saveXMLDocument(doc, outputFile);

        // Create a workflow message to send back on the communication
        // subsystem.
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack reuses the request's UID and key, and its only added value is result SUCCESS.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);

        // Add any required values to the message.
        response.putValue(RESULT, SUCCESS);

        return response;
    }

    /**
     * Returns whatever SpecHandlerFactory maps the alias to; the caller treats null as an unknown
     * alias.
     */
    private ISpecHandler getSpecificationByAlias(String alias) {
        return SpecHandlerFactory.getInstance(alias);
    }
}
