package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.sysavio.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;

import java.lang.annotation.Annotation;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * The request values are as follows:
 * <pre>
 * {@link #TITLELIST_ID}: The title list id, {@link Long}. Required.
 * {@link #DIR_PATH}: The directory path, {@link String}. Required.
 * </pre>
 * The result is as follows:
 * <pre>
 * {@link #FILE_PATH}: The exported file path, {@link String}.
 * </pre>
 * @see AssetListExporterException
 */
public class ExportTitleListMessageDispatcher extends TitleListMessageDispatcher 
{

	/**
	 * Request key for the title list id, read as a long and required.
	 */
	private static final String TITLELIST_ID = "titleListId";
	
	private static final String DIR_PATH = "dirPath";
	
	private static final String FILE_PATH = "filePath";

	// Cached @Transactional annotation of performOperation
	private static Annotation transactionalAnnotation;

	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		// The annotation is looked up once and cached in a static field; two threads racing here
		// only repeat the same lookup and store the same value.
		Annotation annotation = transactionalAnnotation;
		if (annotation == null) {
			annotation = ExportTitleListMessageDispatcher.class
					.getDeclaredMethod("performOperation", WorkflowMessage.class, WorkflowMessage.class)
					.getAnnotation(Transactional.class);
			transactionalAnnotation = annotation;
		}
		// The enforcer and annotation are passed along but the transaction logic below does not
		// read them.
		return (WorkflowMessage)performOperationInTransaction(this, messageRequest, messageResponse, TransactionEnforcer.aspectOf(), (Transactional)annotation, null);
	}

	private static final WorkflowMessage doPerformOperation(ExportTitleListMessageDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
	{
				
		// * Validate required request values exist.
		Util.validateRequired(messageRequest, new String[]{TITLELIST_ID, DIR_PATH});			

		// * Retrieve values from the request.
		long titleListId = Util.getLongValue(messageRequest, TITLELIST_ID);
		
		String dirPath = Util.getStringValueTrimmed(messageRequest, DIR_PATH);
		
		// Obtained before the export so a failure to get the service surfaces before any file work
		// starts.
		IAssetListManager assetListManager = _this.getAssetListManagerService();			

		String filePath = "";
		
		// An exporter validation failure is rethrown as a RuntimeException so the enclosing
		// transaction rolls back.
		try {
			filePath =  assetListManager.export(titleListId, dirPath);
		}
		catch (AssetListExporterException e) {
			String msg =new StringBuilder("Failed to export the title list because of validation errors. Error: ")
			.append(e.getMessage()).toString();			
			throw new RuntimeException(msg);
		}
		
        // The response passed in is replaced by a fresh ack built from the request.
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);  	     		
        messageResponse.putValue(FILE_PATH, filePath);
		
		return messageResponse;
	}

	// Runs the operation in a new JTA transaction unless one is already active.
	private static final Object performOperationInTransaction(ExportTitleListMessageDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse, TransactionEnforcer enforcer, Transactional transactional, AroundClosure closure)
	{
		// Only the caller that finds no active transaction begins, commits and rolls back; an
		// inner call joins the outer transaction instead.
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			// Lookup or status failures are turned into unchecked exceptions, with runtime ones
			// rethrown as they are.
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			return doPerformOperation(_this, messageRequest, messageResponse);
		}
		try {
			transactionManager.begin();
			Object result = doPerformOperation(_this, messageRequest, messageResponse);
			transactionManager.commit();
			return result;
		}
		catch (Exception e) {
			// A rollback failure is only logged, so the original exception is the one that reaches
			// the caller.
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			}
			catch (Exception e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// Runtime exceptions keep their type; checked ones are wrapped in
			// TransactionalException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}
}
