/*
 * Writes a title's metadata, rendered in a named specification, to a file and reports which
 * version was written. The request must carry titleId, outputFilePath and a specification alias.
 * The last committed title is loaded, the alias is resolved through the specification manager from
 * the default service registry, and the resulting document is saved to the path. The ack that
 * replaces the given response also carries the title's version and whether it is current.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.XmlUtils;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.title.conf.Specification;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.File;

import org.w3c.dom.Document;

public class GetTitleMetadataMessageDispatcher extends AbstractMessageHandler {

    private static final String FILE_PATH = "outputFilePath";
    private static final String SPECIFICATION = "specification";
    private static final String IS_CURRENT_VERSION = "isCurrentVersion";
    private static final String VERSION = "version";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

        validateRequired(message, "titleId", FILE_PATH, SPECIFICATION);

        long titleId = Util.getLongValue(message, "titleId");
        String specification = Util.getStringValueTrimmed(message, SPECIFICATION);
        String outputFilePath = Util.getStringValueTrimmed(message, FILE_PATH);

        Title title = getTitle(titleId);
        Document document = getDocumentBySpecification(specification, title);
        XmlUtils.saveXMLDocument(document, new File(outputFilePath));
        response = WorkflowMessageFactory.createAckMessage(message);

        String version = title.getVersion();
        // A title counts as current for every status except DRAFT, and both values pass through
        // ContentMessageHelper.getOutputValue before being put on the reply.
        boolean isCurrentVersion = !title.getStatus().equals(TitleStatus.DRAFT);

        response.putValue(VERSION, ContentMessageHelper.getOutputValue(version));
        response.putValue(IS_CURRENT_VERSION, ContentMessageHelper.getOutputValue(isCurrentVersion));

        return response;
    }

    /**
     * Protected, so a subclass may override how the title is loaded. A TitlePersistenceException
     * becomes an unchecked RuntimeException that keeps the id, the message and the cause.
     */
    protected Title getTitle(long titleId) {
        try {
            return HandlerUtil.getCommittedTitle(titleId);
        } catch (TitlePersistenceException e) {
            throw new RuntimeException("Failed to get last committed version of title[" + titleId + "], error: " + e.getMessage(), e);
        }
    }

    private Document getDocumentBySpecification(String specificationAlias, Title title) {

        ServiceRegistry registry = ServiceRegistry.getDefault();
        ISpecificationManager manager = registry.lookup(ISpecificationManager.class);
        Specification specification = manager.getSpecificationByAlias(specificationAlias);
        
        // An unknown alias is reported here by name instead of reaching the title manager as a
        // null specification.
        if (specification == null) {
        	String message = "The specification[" + specificationAlias + "] does not exist.";
        	throw new RuntimeException(message);
        }
        
        return HandlerUtil.getTitleManager().getDocument(title, specification);
    }
}
