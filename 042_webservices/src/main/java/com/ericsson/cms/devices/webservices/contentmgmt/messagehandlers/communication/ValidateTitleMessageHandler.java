/*
 * Checks a title's asset metadata against a named spec. It reads titleId and spec from the message
 * and loads the title through the title manager from the service registry. It then loads the asset
 * through the data model handler bean from the Spring context, converts it to an XML document with
 * the spec's handler, and runs the first rule validator on it. A missing title, spec handler or
 * validator, or any validation error, ends in a MessageHandlerException with code ERR-001. On
 * success it returns an ack built from the request's UID and key, and the response argument is not
 * used.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.sysavio.metadatamanager.ITTVDataModelHandler;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.spec.IValidator;
import com.sysavio.metadatamanager.validation.ValidationError;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Iterator;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;

public class ValidateTitleMessageHandler extends AbstractMessageHandler
{

    /**
     * Serves both as the name checked by validateRequired and as the key the spec value is read
     * from.
     */
    private static String SPEC_NAME = "spec";

    private static String NO_VALIDATOR_FOR_SPEC = "No validator for spec defined.";

    private static String NO_TITLE_FOUND = "No title found with given id.";

    private static String SPEC_HANDLER_NOT_FOUND = "No handler found for the given spec.";

    private static String VALIDATION_FAILED = "Failed to validate the given metadata: ";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
            throws Exception
    {
        // Both parameters are checked here, before either is read below.
        validateRequired(message, "titleId", SPEC_NAME);
        String spec = Util.getStringValueTrimmed(message, SPEC_NAME);
        long titleId = Util.getLongValue(message, "titleId");

        ITitleManager titleService = ServiceRegistry.getDefault().lookup(
                ITitleManager.class);
        // A null result means no title has this id and becomes ERR-001 with NO_TITLE_FOUND.
        Title title = titleService.get(titleId);
        if (title == null)
        {
            throw new MessageHandlerException("ERR-001", NO_TITLE_FOUND);
        }

        // the data model handler is obtained from the spring application context
        ApplicationContext springContext = ApplicationContextHelper.getInstance().getContext();
        ITTVDataModelHandler ttvSpecHandler = (ITTVDataModelHandler) springContext
                .getBean("TTVSpecHandler");

        // The title's asset only supplies the id; the Asset model handed to the spec handler is
        // the one loaded through the data model handler.
        long assetId = title.getAsset().getId();
        Asset asset = ttvSpecHandler.getAsset(assetId);
        // A spec name with no registered handler yields null, which is reported as ERR-001 instead
        // of failing later in the conversion.
        ISpecHandler specHandler = SpecHandlerFactory.getInstance(spec);
        if (specHandler == null)
        {
            throw new MessageHandlerException("ERR-001", SPEC_HANDLER_NOT_FOUND);
        }

        // convert the asset to an XML document of the requested spec
        Document metadataDocument = specHandler.convertAssetToXMLDocument(asset);

        // validate using the first rule validator of the spec
        Iterator<IValidator> validators = specHandler.getRuleValidators().values().iterator();
        // Only the first entry in the map's iteration order is used, so with several rule
        // validators the one that runs depends on the map the handler returns.
        IValidator validator = validators.hasNext() ? validators.next() : null;
        if (validator == null)
        {
            throw new MessageHandlerException("ERR-001", NO_VALIDATOR_FOR_SPEC);
        }
        List<ValidationError> errors = validator.validate(metadataDocument);
        if (!errors.isEmpty())
        {
            // With two errors whose strings are A and B, the message reads "Failed to validate the
            // given metadata: A, B".
            throw new MessageHandlerException("ERR-001", VALIDATION_FAILED + getErrorMsg(errors));
        }
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack is built from the request's UID and key, not from the response parameter.
        return new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
    }

    /**
     * Joins each error's toString with ", " and returns an empty string for an empty list; two
     * errors A and B give "A, B".
     */
    private String getErrorMsg(List<ValidationError> errors)
    {
        StringBuilder sb = new StringBuilder();
        for (ValidationError error : errors)
        {
            // The separator goes in only once something has been written, so there is no leading
            // or trailing comma.
            if (sb.length() > 0)
                sb.append(", ");
            sb.append(error.toString());
        }
        return sb.toString();
    }
}
