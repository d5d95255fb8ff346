package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.sysavio.cms.contentmgmt.titlelist.entities.AssetList;
import com.sysavio.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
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

import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * The request values are as follows:
 * <pre>
 * {@link #TITLELIST_ID}: The title list id, {@link Long}. Required.
 * </pre>
 * The result is as follows:
 * <pre>
 * {@link #ASSET_ID_LIST}: The comma separated asset ids, {@link String}.
 * </pre>
 */
public class GetAssetIdListFromTitleListDispatcher extends TitleListMessageDispatcher 
{
	private static final Logger logger = Logger.getLogger(GetAssetIdListFromTitleListDispatcher.class);

	/**
	 * Request key for the title list id, read as a long and required.
	 */
	private static final String TITLELIST_ID = "titleListId";
	
	private static final String ASSET_ID_LIST = "assetIdList";

	// Cached @Transactional annotation of performOperation
	private static Annotation transactionalAnnotation;

	@Override
	@Transactional
	protected WorkflowMessage performOperation(final WorkflowMessage messageRequest, final WorkflowMessage messageResponse) throws Exception
	{
		// The annotation is looked up once and cached in a static field; a race only repeats the
		// same lookup.
		Annotation annotation = transactionalAnnotation;
		if (annotation == null) {
			annotation = GetAssetIdListFromTitleListDispatcher.class
					.getDeclaredMethod("performOperation", WorkflowMessage.class, WorkflowMessage.class)
					.getAnnotation(Transactional.class);
			transactionalAnnotation = annotation;
		}
		return (WorkflowMessage)performOperationInTransaction(this, messageRequest, messageResponse, TransactionEnforcer.aspectOf(), (Transactional)annotation, null);
	}
	
	private static final WorkflowMessage doPerformOperation(GetAssetIdListFromTitleListDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse)
	{
				
		// * Validate required request values exist.
		Util.validateRequired(messageRequest, new String[]{TITLELIST_ID});			

		// * Retrieve values from the request.
		long titleListId = Util.getLongValue(messageRequest, TITLELIST_ID);
		
		IAssetListManager assetListManager = _this.getAssetListManagerService();			

		// The result is used without a null check, so an id with no title list fails below.
		AssetList assetList = assetListManager.get(titleListId);
		
		logger.debug(new StringBuilder("Generating asset id list for title list id:").append(titleListId).toString()); 

		// Ids are joined with a comma only between entries, e.g. assets 7, 9, 12 give "7,9,12"; an
		// empty map gives "".
		StringBuilder sb = new StringBuilder();
		boolean insertComa=false;
		// Duplicates are kept and the order follows the asset map's iteration order.
		for (AssetListAssetMap assetsMap : assetList.getAssetsMap()) {
		    if(insertComa)
		        sb.append(',');
		    sb.append(assetsMap.getAssetId());
		    insertComa=true;
		}
				
		logger.debug(new StringBuilder("Asset id list:").append(sb.toString()).toString()); 

        // The response passed in is replaced by a fresh ack built from the request.
        messageResponse = WorkflowMessageFactory.createAckMessage(messageRequest);
        
        messageResponse.putValue(ASSET_ID_LIST, sb.toString());

		return messageResponse;
	}		

	// Runs the operation in a new JTA transaction unless one is already active.
	private static final Object performOperationInTransaction(GetAssetIdListFromTitleListDispatcher _this, WorkflowMessage messageRequest, WorkflowMessage messageResponse, TransactionEnforcer enforcer, Transactional transactional, AroundClosure closure)
	{
		// Only the caller that finds no active transaction begins, commits and rolls back; an
		// inner call joins the outer one.
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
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
