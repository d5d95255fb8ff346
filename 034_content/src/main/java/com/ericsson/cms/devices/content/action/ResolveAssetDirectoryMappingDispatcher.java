package com.ericsson.cms.devices.content.action;

import com.ericsson.cms.devices.content.ContentMessageDispatcher;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

public class ResolveAssetDirectoryMappingDispatcher extends ContentMessageDispatcher {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ResolveAssetDirectoryMappingDispatcher.class));
    private static final String PARAM_ASSET_DIRECTORY_MAPPING = "assetDirectoryMapping";
    private static final String PARAM_ASSET_FILE_LIST = "assetFileList";
    private static final String PARAM_ASSET_ID_LIST = "assetIdList";
    private static final String PARAM_DIRECTORY_LIST = "directoryList";
    private static final String ASSETID_KEY = "assetId";
    private static final String DIRECTORY_KEY = "directory";
    private static final String ASSETFILES_KEY = "assetFiles";
    private static Annotation transactionalAnnotation;

    // The Transactional annotation of this method is looked up once and cached.
    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
        Annotation annotation = transactionalAnnotation;
        if (annotation == null) {
            annotation = ResolveAssetDirectoryMappingDispatcher.class
                    .getDeclaredMethod("performOperation", WorkflowMessage.class, WorkflowMessage.class)
                    .getAnnotation(Transactional.class);
            transactionalAnnotation = annotation;
        }
        return (WorkflowMessage) runInTransaction(this, message, response, enforcer,
                (Transactional) annotation, null);
    }

    private WorkflowMessage generateAckResponse(WorkflowMessage request,
            List<String> assetIdList, List<String> directoryList, List<String> assetFileList) {
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(PARAM_ASSET_FILE_LIST, assetFileList);
        response.putValue(PARAM_ASSET_ID_LIST, assetIdList);
        response.putValue(PARAM_DIRECTORY_LIST, directoryList);
        return response;
    }

    private static final WorkflowMessage doPerformOperation(ResolveAssetDirectoryMappingDispatcher dispatcher, WorkflowMessage message,
            WorkflowMessage response) {
        String mapping = StringUtils.defaultString(Util.getStringValueTrimmed(message, PARAM_ASSET_DIRECTORY_MAPPING));
        logger.debug("Got " + PARAM_ASSET_DIRECTORY_MAPPING + ": " + mapping);
        List<String> assetIdList = new ArrayList<>();
        List<String> directoryList = new ArrayList<>();
        List<String> assetFileList = new ArrayList<>();
        if(mapping.trim().isEmpty()) {
            return dispatcher.generateAckResponse(message, assetIdList, directoryList, assetFileList);
        }

        String[] assets = mapping.split(",");
        for(String ass : assets){

            String[] elems = ass.split(";");
            for(String elm : elems){

                String[] pair = elm.split(":");
                if((pair == null) || (pair.length != 2)){
                    logger.warn("Got an illegal mapping element: " + elm);
                    continue;
                }

                if(ASSETID_KEY.equals(pair[0])){
                    assetIdList.add(pair[1]);
                }else if(DIRECTORY_KEY.equals(pair[0])){
                    directoryList.add(pair[1]);
                }else if(ASSETFILES_KEY.equals(pair[0])){
                    assetFileList.add(pair[1]);
                }else{
                    logger.warn("Got an illegal mapping element: " + elm);
                }

            }
        }

        return dispatcher.generateAckResponse(message, assetIdList, directoryList, assetFileList);
    }

    // Runs the operation in a new transaction unless one is already active.
    private static final Object runInTransaction(ResolveAssetDirectoryMappingDispatcher dispatcher, final WorkflowMessage message,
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
