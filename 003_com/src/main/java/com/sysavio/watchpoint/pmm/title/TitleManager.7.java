package com.sysavio.watchpoint.pmm.title;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.pmm.core.TitlePropertyManager;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;

public class TitleManager implements ITitleManager {

	/**
	 * Log output goes through a title/work-order context wrapper around the class logger.
	 */
	private static final Logger logger 			= new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

	/**
	 * Returns all properties of the given title as a name to value map.
	 */
	private static final Map getProperties_aroundBody40(TitleManager titleManager, Long titleId) {
		// A null ID is rejected before the existence check runs.
		if (titleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		// Fails for an unknown title, so an empty map always means the title exists but has no
		// properties.
		titleManager.verifyTitleExists(titleId);
		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		List properties = propertyManager.retrieveAll(titleId, null, null);
		// Names are the map keys; if two properties share a name, the later one in the list wins.
		Map result = new HashMap<>(properties.size());
		for (TitleProperty tp : (List<TitleProperty>) properties) {
			result.put(tp.getName(), tp.getValue());
		}
		return result;
	}

	/**
	 * Runs getProperties in a transaction, beginning one only if none is active.
	 */
	private static final Object getProperties_aroundBody41$advice(TitleManager titleManager, Long titleId,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			// The transaction manager is looked up from JNDI on every call.
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// This call owns the transaction only when none is active on the thread. Only the
			// owner begins, commits and rolls back; otherwise the work joins the caller's
			// transaction and the caller decides its outcome.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			// Lookup or status failures abort before any work runs: runtime exceptions are
			// rethrown as is and checked ones are wrapped in RuntimeException.
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		// When joining an existing transaction, exceptions from the body propagate untouched, with
		// no logging and no rollback here.
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			return getProperties_aroundBody40(titleManager, titleId);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			Object object = getProperties_aroundBody40(titleManager, titleId);
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			// A failing rollback is only logged, so the original exception is the one the caller
			// sees.
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// Runtime exceptions pass through unchanged and checked ones are wrapped in
			// TransactionalException. In the owning path, a TitleValidationException from the body
			// therefore reaches the caller as TransactionalException; it only arrives as itself
			// when an outer transaction was joined.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Returns the value of the named property of the given title, or null if it is not set.
	 */
	private static final String getProperty_aroundBody42(TitleManager titleManager, Long titleId, String name) {
		if (titleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		// Checking existence first separates an unknown title, which fails, from an unset
		// property, which returns null.
		titleManager.verifyTitleExists(titleId);
		TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
		TitleProperty property = propertyManager.retrieve(name, titleId, null, null);
		if (property != null)
			return property.getValue();
		return null;
	}

	/**
	 * Runs getProperty in a transaction, beginning one only if none is active.
	 */
	private static final Object getProperty_aroundBody43$advice(TitleManager titleManager, Long titleId, String name,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Same rule as the other wrappers: this call begins and commits only when no
			// transaction is active.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			return getProperty_aroundBody42(titleManager, titleId, name);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			Object object = getProperty_aroundBody42(titleManager, titleId, name);
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Returns the named property for each of the given titles.
	 */
	private static final List getProperties_aroundBody44(TitleManager titleManager, List titleIdList, String name) {
		// A null or empty list fails with the "Title ID" message. The property name is checked
		// only once the list is non-empty.
		if (titleIdList != null && !titleIdList.isEmpty()) {
			if (StringUtils.isBlank(name))
				throw new IllegalArgumentException("Property name cannot be empty");

			TitlePropertyManager propertyManager = TitlePropertyManager.getInstance();
			List titlePropertyList = propertyManager.bulkRetrieve(titleIdList, name);
			logger.debug(String.format("Get title id list: %s, property name: %s, property value list: %s", titleIdList,
					name, titlePropertyList));
			// A null bulk result is turned into an empty list, so callers never receive null from
			// this lookup.
			if (titlePropertyList == null)
				return Collections.emptyList();
			return titlePropertyList;
		}
		throw new IllegalArgumentException("Title ID cannot be null. ");
	}

	/**
	 * Runs the bulk property lookup in a transaction, beginning one only if none is active.
	 */
	private static final Object getProperties_aroundBody45$advice(TitleManager titleManager, List titleIdList, String name,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Begins a transaction only when none is active; otherwise the lookup joins the
			// caller's transaction.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			return getProperties_aroundBody44(titleManager, titleIdList, name);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			Object object = getProperties_aroundBody44(titleManager, titleIdList, name);
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Stores the property, or removes it when the value is blank.
	 */
	private static final void setProperty_aroundBody46(TitleManager titleManager, Long titleId, String name, String value) {
		// The title must exist before the property is either stored or removed.
		titleManager.verifyTitleExists(titleId);
		TitleProperty property = new TitleProperty(titleId, name, value);
		// A blank value (null, empty or whitespace only) deletes the property rather than storing
		// it, so a property cannot be set to blank.
		if (StringUtils.isBlank(value))
			TitlePropertyManager.getInstance().remove(property);
		else
			TitlePropertyManager.getInstance().store(property);
	}

	/**
	 * Runs setProperty in a transaction, beginning one only if none is active.
	 */
	private static final Object setProperty_aroundBody47$advice(TitleManager titleManager, Long titleId, String name,
			String value, TransactionEnforcer aspectInstance, Transactional transactional,
			AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Begins a transaction only when none is active, so the existence check and the store
			// or remove commit together.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			setProperty_aroundBody46(titleManager, titleId, name, value);
			// A void body yields null on the joined path too.
			return null;
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			setProperty_aroundBody46(titleManager, titleId, name, value);
			// A void body yields null so the wrapper can return a value on both paths.
			Object object = null;
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Saves a planner title: creates it when it has no ID yet, updates it otherwise.
	 */
	private static final ISavedTitle savePlannerTitle_aroundBody48(TitleManager titleManager, Title title,
			ITitleActionSource source) throws TitleValidationException {
		if (title == null)
			throw new IllegalArgumentException("Title cannot be null. ");

		ISavedTitle savedTitleObject;

		// A null ID means the title is new; both branches pass the same flags and differ only in
		// the "CREATED"/"UPDATED" action.
		if (title.getId() == null) {
			savedTitleObject = titleManager.saveOrRollback(title, null, false, false, source, "CREATED", false, true);
			// The metrics entry is written only for creations, and only when the save produced a
			// title.
			if (savedTitleObject.getTitle() != null)
				TitleUtil.buildTitleMetricsLog(savedTitleObject.getTitle(), TitleOperationTypeEnum.Created);
		} else {
			savedTitleObject = titleManager.saveOrRollback(title, null, false, false, source, "UPDATED", false, true);
		}

		return savedTitleObject;
	}

	/**
	 * Runs savePlannerTitle in a transaction, beginning one only if none is active.
	 */
	private static final Object savePlannerTitle_aroundBody49$advice(TitleManager titleManager, Title title,
			ITitleActionSource source, TransactionEnforcer aspectInstance, Transactional transactional,
			AroundClosure aroundClosure) throws TitleValidationException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Begins a transaction only when none is active; otherwise the save joins the caller's
			// transaction.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			return savePlannerTitle_aroundBody48(titleManager, title, source);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			Object object = savePlannerTitle_aroundBody48(titleManager, title, source);
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// When this call owns the transaction, a TitleValidationException from the save
			// surfaces wrapped in TransactionalException, not as the declared exception.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Associates an episode title to a series title and, optionally, to one of its seasons.
	 */
	private static final ISavedTitle associateTitleToSeries_aroundBody50(TitleManager titleManager, Long titleID,
			Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source) {
		if (titleID == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		// find series title id
		Long seriesTitleId = titleManager.getIDByAssetID(seriesDocumentId);

		// A document ID that resolves to no title is rejected before any title is read for update.
		if (seriesTitleId == null)
			throw new IllegalArgumentException("No series title found for given seriesDocumentId");

		// get this title and series title partner ids
		Long episodePartnerId = titleManager.getPartnerId(titleID);
		Long seriesPartnerId = titleManager.getPartnerId(seriesTitleId);

		// The partner check applies only when both titles have a partner ID. longValue() compares
		// the numbers, since != on two Long objects would compare references.
		if (episodePartnerId != null && seriesPartnerId != null && episodePartnerId.longValue() != seriesPartnerId.longValue())
			throw new IllegalArgumentException("You cannot associate to a series title with different partner id");

		// The season is validated only when one is given; a null seasonAssetId associates the
		// title to the series alone.
		if (seasonAssetId != null){
			Asset seriesRootAsset = titleManager.getAsset(seriesDocumentId);
			List<Asset> seasons = seriesRootAsset.getTargetAssets("Season");
			// A series with no seasons rejects every given seasonAssetId.
			if (seasons.isEmpty())
				throw new IllegalArgumentException("Invalid seasonAssetId");
			else {
				boolean isValid = false;
				for(Asset a : seasons){
					long assetId = a.getId();
					// seasonAssetId is unboxed here, so this compares numeric values rather than
					// Long identities. It is non-null on this path.
					if(assetId == seasonAssetId){
						isValid = true;
						break;
					}
				}
				if(!isValid)
					throw new IllegalArgumentException("Invalid seasonAssetId");
			}
		}
		// get title
		Title episodeTitle = titleManager.getForUpdate(titleID);
		TitleStatus status = episodeTitle.getStatus();
		
		// check status and type
		if (status == TitleStatus.DELETED)
			throw new IllegalArgumentException("You cannot associate a deleted title to a series title");
		
		// Copies (site titles) are rejected as well as deleted titles.
		if (episodeTitle.isCopy())
			throw new IllegalArgumentException("You cannot associate a site title to a series title");
		
		// get root asset
		Asset episodeRootAsset = episodeTitle.getAsset();
		String rootAssetType = episodeRootAsset.getAssetType();
		// The comparison ignores case, so "series" and "Series" are rejected too.
		if ("SERIES".equalsIgnoreCase(rootAssetType))
			throw new IllegalArgumentException("You cannot associate a series title to another series title.");
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");

		List<TitleValidationMessage> msgs = new ArrayList<TitleValidationMessage>();
		
		// Any failure from the spec handler becomes an error message instead of an exception. The
		// index update below still runs, an owning transaction still commits, and the caller must
		// inspect the messages in the SaveResult.
		try {
			specHandler.associateTitleToSeries(episodeRootAsset, seriesDocumentId, seasonAssetId);
		} catch (Exception e) {
			logger.debug("Validation Error: ", e);

			// Errors are reported against a fixed "Package" label with an empty second argument,
			// using the exception message.
			TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
			msgs.add(msg);
		}

		// The title is reindexed even when association failed with a validation message.
		titleManager.updateTitleInES(episodeTitle);

		return new SaveResult(episodeTitle,msgs);
	}

	/**
	 * Runs associateTitleToSeries in a transaction, beginning one only if none is active.
	 */
	private static final Object associateTitleToSeries_aroundBody51$advice(TitleManager titleManager, Long titleID,
			Long seriesDocumentId, Long seasonAssetId, ITitleActionSource source,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Begins a transaction only when none is active, so the update lock, metadata change
			// and reindex share one transaction.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			return associateTitleToSeries_aroundBody50(titleManager, titleID, seriesDocumentId, seasonAssetId, source);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			Object object = associateTitleToSeries_aroundBody50(titleManager, titleID, seriesDocumentId, seasonAssetId,
					source);
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

	/**
	 * Removes the series association of the given title.
	 */
	private static final void dissociateTitleFromSeries_aroundBody52(TitleManager titleManager, Long titleId)
			throws TitleValidationException {
		if (titleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");
		
		Title episodeTitle = titleManager.getForUpdate(titleId);
		TitleStatus status = episodeTitle.getStatus();
		// check status and type
		if (status == TitleStatus.DELETED)
			throw new IllegalArgumentException("You cannot dissociate a deleted title");
		
		// get root asset
		Asset episodeRootAsset = episodeTitle.getAsset();
		ISpecHandler specHandler = SpecHandlerFactory.getInstance("TTV");
		List<TitleValidationMessage> msgs = new ArrayList<TitleValidationMessage>();
		
		// Unlike association, a metadata failure here throws before the index update, so nothing
		// is reindexed and an owning transaction rolls back.
		try {
			// Passing null for both series and season clears the association.
			specHandler.associateTitleToSeries(episodeRootAsset, null, null);
		} catch (MetadataException e) {
			logger.debug("Validation Error: ", e);
			TitleValidationMessage msg = TitleValidationMessage.createErrorAssetMessage("Package", "", e.getMessage());
			msgs.add(msg);
			throw new TitleValidationException(msgs);
		}

		titleManager.updateTitleInES(episodeTitle);
	}

	/**
	 * Runs dissociateTitleFromSeries in a transaction, beginning one only if none is active.
	 */
	private static final Object dissociateTitleFromSeries_aroundBody53$advice(TitleManager titleManager, Long titleId,
			TransactionEnforcer aspectInstance, Transactional transactional, AroundClosure aroundClosure)
			throws TitleValidationException {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Begins a transaction only when none is active; otherwise a failure here is left to
			// the caller's transaction.
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			dissociateTitleFromSeries_aroundBody52(titleManager, titleId);
			return null;
		}
		try {
			transactionManager.begin();
			AroundClosure closure = aroundClosure;
			Transactional transactional1 = transactional;
			dissociateTitleFromSeries_aroundBody52(titleManager, titleId);
			// A void body yields null so the wrapper can return a value on both paths.
			Object object = null;
			transactionManager.commit();
			return object;
		} catch (Throwable e) {
			TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", e);
			try {
				transactionManager.rollback();
			} catch (Throwable e1) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", e1);
			}
			// When this call owns the transaction, the TitleValidationException thrown on a
			// metadata failure reaches the caller wrapped in TransactionalException, after the
			// rollback.
			if (e instanceof RuntimeException)
				throw (RuntimeException) e;
			throw new TransactionalException(e);
		}
	}

}
