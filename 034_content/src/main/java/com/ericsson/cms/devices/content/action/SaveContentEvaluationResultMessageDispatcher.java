package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.ericsson.cms.devices.content.exception.CMAdditionalException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * save the content evaluation result to a file
 */
public class SaveContentEvaluationResultMessageDispatcher extends ContentMessageDispatcher {

    public static final String CONTENT_EVALUATION_RESULT_FILE_PATH = "filePath";
    public static final String FIELD_XPATHS = "fieldXpaths";
    public static final String FIELD_VALUES = "fieldValues";
    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(SaveContentEvaluationResultMessageDispatcher.class));
    private static Annotation transactionalAnnotation;

    // The Transactional annotation of this method is looked up once and cached.
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
        Annotation annotation = transactionalAnnotation;
        if (annotation == null) {
            annotation = SaveContentEvaluationResultMessageDispatcher.class
                    .getDeclaredMethod("performOperation", WorkflowMessage.class, WorkflowMessage.class)
                    .getAnnotation(Transactional.class);
            transactionalAnnotation = annotation;
        }
        return (WorkflowMessage) runInTransaction(this, message, response, enforcer,
                (Transactional) annotation, null);
    }

    @SuppressWarnings("unchecked")
    private List<String> getListParameter(WorkflowMessage workflowMessage, String name) {
        Object value = workflowMessage.getParameterValue(name);
        if (value instanceof List) {
            return (List<String>) value;
        } else {
            throw new CMAdditionalException("Parameter not exists or parameter is not a list object: " + name);
        }
    }

    private static final WorkflowMessage doPerformOperation(SaveContentEvaluationResultMessageDispatcher dispatcher, WorkflowMessage message,
            WorkflowMessage response) {
        Util.validateRequired(message, CONTENT_EVALUATION_RESULT_FILE_PATH);
        String filePath = Util.getStringValueTrimmed(message, CONTENT_EVALUATION_RESULT_FILE_PATH);
        try (OutputStream output = new FileOutputStream(filePath)) {
            List<String> xpaths = dispatcher.getListParameter(message, FIELD_XPATHS);
            List<String> values = dispatcher.getListParameter(message, FIELD_VALUES);
            Map<String, String> result = new HashMap<String, String>();
            for (int i = 0; i < xpaths.size(); i++) {
                result.put(xpaths.get(i), values.get(i));
            }
            StringWriter jsonStringWriter = new StringWriter();
            new ObjectMapper().writeValue(jsonStringWriter, result);
            IOUtils.write(jsonStringWriter.toString(), output);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Content evaluation result saved to: " + filePath);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            throw new CMAdditionalException(e.getMessage(), e);
        }
        return WorkflowMessageFactory.createAckMessage(message);
    }

    // Runs the operation in a new transaction unless one is already active.
    private static final Object runInTransaction(SaveContentEvaluationResultMessageDispatcher dispatcher, final WorkflowMessage message,
            final WorkflowMessage response, TransactionEnforcer aspect, Transactional transactional, AroundClosure closure) {
        boolean isTransactionOwner = false;
        final TransactionManager transactionManager;
        try {
            transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
            isTransactionOwner = transactionManager.getTransaction() == null;
        } catch (final RuntimeException e) {
            throw e;
        } catch (final Exception e) {
            throw new RuntimeException(e.getLocalizedMessage(), e);
        }

        if (!isTransactionOwner) {
            // Now switch back to the original code since there is an existing transaction in progress.
            return doPerformOperation(dispatcher, message, response);
        }

        try {
            transactionManager.begin();

            // Now switch back to the original code in the specified context.
            final Object result = doPerformOperation(dispatcher, message, response);

            transactionManager.commit();

            return result;
        } catch (final Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                    .error("Transaction Rollback", e);

            try {
                transactionManager.rollback();
            } catch (final Exception e1) {
                // Something happened during rollback. Log exception.
                TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
                        .error("Exception rolling back the transaction", e1);
            }

            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
        }
    }

}
