package com.sysavio.watchpoint.pmm.title;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.ElasticSearchTitleCallback;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Title queries, each run through a wrapper that supplies a JTA transaction when the caller has
 * none.
 */
public class TitleManager implements ITitleManager {

	private ITitlePersistenceService titlePersistenceService;
	private IContentClassService ccService;
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

	/**
	 * Wraps the paged lookup of referenced title ids in a JTA transaction, following the same
	 * rules as the wrappers below.
	 */
	private static final Object getReferencedTitleIdsFromOffer_aroundBody71$advice(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			com.ericsson.cms.criteria.info.PagingInfo pagingInfo,
			java.lang.Long offerTitleId,
			TransactionEnforcer aspectInstance,
			com.sysavio.cms.portal.util.transaction.Transactional param,
			AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			// A null transaction means none is bound to this thread, so this method begins and
			// commits its own. Otherwise the body joins the caller's transaction and leaves commit
			// and rollback to the caller.
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(),
					throwable);
		}
		// When joining the caller's transaction, exceptions from the body pass straight through
		// with no rollback here.
		if (!isLocalTransaction) {
			return getReferencedTitleIdsFromOffer_aroundBody70(
					titleManager, pagingInfo, offerTitleId);
		}
		try {
			localTransactionManager.begin();
			Object returnValue = getReferencedTitleIdsFromOffer_aroundBody70(
					titleManager, pagingInfo, offerTitleId);
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			// A failed rollback is only logged, so the exception that caused it is the one the
			// caller sees.
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction",
								throwable1);
			}
			// Runtime exceptions keep their type for callers. Checked exceptions and Errors are
			// wrapped in TransactionalException.
			if (throwable instanceof RuntimeException)
				throw (RuntimeException) throwable;

			throw new TransactionalException(throwable);
		}
	}

	/**
	 * Delegates directly to the persistence service. Any transaction handling is done by the
	 * wrapping method below.
	 */
	private static final java.lang.Long getTotalRefTitleCountByOfferId_aroundBody72(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long offerId) {
		return titleManager.titlePersistenceService
				.getTotalRefTitleCountByOfferId(offerId);
	}

	private static final Object getTotalRefTitleCountByOfferId_aroundBody73$advice(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long offerId, TransactionEnforcer aspectInstance,
			com.sysavio.cms.portal.util.transaction.Transactional param,
			AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(),
					throwable);
		}
		if (!isLocalTransaction) {
			return getTotalRefTitleCountByOfferId_aroundBody72(
					titleManager, offerId);
		}
		try {
			localTransactionManager.begin();
			Object returnValue = getTotalRefTitleCountByOfferId_aroundBody72(
					titleManager, offerId);
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction",
								throwable1);
			}
			if (throwable instanceof RuntimeException)
				throw (RuntimeException) throwable;

			throw new TransactionalException(throwable);
		}
	}

	/**
	 * Returns the raw list from the persistence service without copying or checking it.
	 */
	@SuppressWarnings("unchecked")
	private static final List getReferencedTitleIdsFromOffer_aroundBody74(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long offerTitleId) {
		return titleManager.titlePersistenceService
				.getReferencedTitleListByOfferId(offerTitleId);
	}

	private static final Object getReferencedTitleIdsFromOffer_aroundBody75$advice(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long offerTitleId, TransactionEnforcer aspectInstance,
			com.sysavio.cms.portal.util.transaction.Transactional param,
			AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(),
					throwable);
		}
		if (!isLocalTransaction) {
			return getReferencedTitleIdsFromOffer_aroundBody74(
					titleManager, offerTitleId);
		}
		try {
			localTransactionManager.begin();
			Object returnValue = getReferencedTitleIdsFromOffer_aroundBody74(
					titleManager, offerTitleId);
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction",
								throwable1);
			}
			if (throwable instanceof RuntimeException)
				throw (RuntimeException) throwable;

			throw new TransactionalException(throwable);
		}
	}

	/**
	 * Checks that the id is non-null and that the title is active before loading it. Both failures
	 * raise IllegalArgumentException.
	 */
	private static final boolean isOffer_aroundBody76(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long contentTitleId) {
		if (contentTitleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		else if (!titleManager.isActive(contentTitleId))
			throw new IllegalArgumentException(
					(new StringBuilder("Title Id [")).append(contentTitleId)
							.append("] it is not active").toString());

		Title offerTitle = titleManager.get(contentTitleId);
		// The id has been resolved to a Title, and the Title overload of isOffer makes the
		// decision.
		return titleManager.isOffer(offerTitle);
	}

	private static final Object isOffer_aroundBody77$advice(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long titleId, TransactionEnforcer aspectInstance,
			com.sysavio.cms.portal.util.transaction.Transactional param,
			AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(),
					throwable);
		}
		if (!isLocalTransaction) {
			// The body returns a primitive boolean, and the method must return Object, so the
			// result is boxed.
			return Conversions.booleanObject(isOffer_aroundBody76(
					titleManager, titleId));
		}
		try {
			localTransactionManager.begin();
			Object returnValue = Conversions.booleanObject(isOffer_aroundBody76(
					titleManager, titleId));
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction",
								throwable1);
			}
			if (throwable instanceof RuntimeException)
				throw (RuntimeException) throwable;

			throw new TransactionalException(throwable);
		}
	}

	/**
	 * Returns the ids of the offer titles associated with a referenced title. The id must be
	 * non-null, active and not DELETED.
	 */
	private static final java.util.List getOfferIds_aroundBody78(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long refTitleId) {
		if (refTitleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");

		else if (!titleManager.isActive(refTitleId))
			throw new RuntimeException(
					"You cannot get associated Offer IDs from a title that is not active");

		Title title = titleManager.get(refTitleId);
		TitleStatus status = title.getStatus();
		// This check runs only after the title has passed the active check.
		if (status == TitleStatus.DELETED)
			throw new IllegalArgumentException(
					"You cannot get associated Offer IDs from a title that is deleted");

		java.util.List associatedOfferTitleIdsList;
		try {
			associatedOfferTitleIdsList = titleManager.titlePersistenceService
					.getAssociatedOfferListByTitleId(refTitleId);
		} catch (RuntimeException rE) {
			logger.error("Get associated offer title ids list error", rE);
			throw rE;
		} catch (Exception e) {
			logger.error("Get associated offer title ids list error", e);
			throw new RuntimeException(e);
		}
		// The whole id list is written at info level on every call.
		logger.info((new StringBuilder("associatedOfferIds: ")).append(
				associatedOfferTitleIdsList).toString());
		return associatedOfferTitleIdsList;
	}

	private static final Object getOfferIds_aroundBody79$advice(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long referenceTitleId, TransactionEnforcer aspectInstance,
			com.sysavio.cms.portal.util.transaction.Transactional param,
			AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(),
					throwable);
		}
		if (!isLocalTransaction) {
			return getOfferIds_aroundBody78(titleManager,
					referenceTitleId);
		}
		try {
			localTransactionManager.begin();
			Object returnValue = getOfferIds_aroundBody78(titleManager, referenceTitleId);
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction",
								throwable1);
			}
			if (throwable instanceof RuntimeException)
				throw (RuntimeException) throwable;

			throw new TransactionalException(throwable);
		}
	}

	/**
	 * A null id is rejected. Unlike isOffer and getOfferIds, this method does not check that the
	 * title is active.
	 */
	private static final boolean isContent_aroundBody80(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long contentTitleId) {
		boolean isContent = false;
		if (contentTitleId == null)
			throw new IllegalArgumentException("Title ID cannot be null. ");
		Title contentTitle = titleManager.get(contentTitleId);
		ContentClass contentClass;
		try {
			contentClass = titleManager.ccService
					.getContentClassById(contentTitle.getContentClassId());
		} catch (ContentClassPersistenceException ex) {
			logger.error(ex);
			throw new IllegalArgumentException(
					"Failed to get title contentclass");
		}
		// The result is true only for the Content type. Every other content class type gives
		// false.
		if (contentClass.getType() == ContentClass.Type.Content)
			isContent = true;
		return isContent;
	}

	private static final Object isContent_aroundBody81$advice(
			com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
			java.lang.Long titleId, TransactionEnforcer aspectInstance,
			com.sysavio.cms.portal.util.transaction.Transactional param,
			AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(),
					throwable);
		}
		if (!isLocalTransaction) {
			return Conversions.booleanObject(isContent_aroundBody80(titleManager,
					titleId));
		}
		try {
			localTransactionManager.begin();
			Object returnValue = Conversions.booleanObject(isContent_aroundBody80(titleManager,
					titleId));
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction",
								throwable1);
			}
			if (throwable instanceof RuntimeException)
				throw (RuntimeException) throwable;

			throw new TransactionalException(throwable);
		}
	}

	/**
	 * Returns "NORMAL" when the rules engine throws, so a rules failure never fails the caller. A
	 * null from the engine is returned as null.
	 */
	private static final String getPriority_aroundBody82(com.sysavio.watchpoint.pmm.title.TitleManager titleManager, 
			Long titleId) {
		String priority = "NORMAL";
		try {
			priority = RulesEngineFacade.getPriority(titleId);
			
			logger.debug("From Rules Engine, got ProcessPriority : " + priority + " for titleId : " + titleId);
		}
		catch (Exception e) {
			logger.error("Exception occurred getting ProcessPriority for titleId : " + titleId + " : " + e, e);
		}
		return priority;
	}

    private static final Object getPriority_aroundBody83$advice(com.sysavio.watchpoint.pmm.title.TitleManager titleManager,
    		java.lang.Long titleId,
    		TransactionEnforcer aspectInstance,
    		com.sysavio.cms.portal.util.transaction.Transactional param,
    		AroundClosure aroundClosure) {

        TransactionManager localTransactionManager = null;
        boolean isLocalTransaction = false;
        try {
            localTransactionManager = (TransactionManager)new InitialContext().lookup("java:/TransactionManager");
            isLocalTransaction = (localTransactionManager.getTransaction() == null);
        } catch (RuntimeException runtimeException) {
            throw runtimeException;
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable.getLocalizedMessage(), throwable);
        }

        if (!isLocalTransaction) {
            return getPriority_aroundBody82(titleManager, titleId);
        }
        try {
            localTransactionManager.begin();
            Object returnValue = getPriority_aroundBody82(titleManager, titleId);
            localTransactionManager.commit();
            return returnValue;
        } catch (Throwable throwable) {
            com.sysavio.cms.portal.util.transaction.TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", throwable);
            try {
                localTransactionManager.rollback();
            } catch (Throwable throwable1) {
                com.sysavio.cms.portal.util.transaction.TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", throwable1);
            }
            if (throwable instanceof RuntimeException) {
                throw (RuntimeException)throwable;
            }
            throw new com.sysavio.cms.portal.util.transaction.TransactionalException(throwable);
        }
    }


	/**
	 * The index gets the title as it is re-read from the store, not the instance passed in. When
	 * title is null, onDelete receives null.
	 */
	private static final void syncElasticSearch_aroundBody84(com.sysavio.watchpoint.pmm.title.TitleManager titleManager, Title title) {
		// Re-index the stored title if it still exists, otherwise drop it from the index.
		ElasticSearchTitleCallback esTitleCallback = new ElasticSearchTitleCallback();

		if (title != null && titleManager.isExisting(title.getId())) {
			esTitleCallback.onPersist(titleManager.get(title.getId()));
		} else {
			esTitleCallback.onDelete(title);
		}
	}

	private static final Object syncElasticSearch_aroundBody85$advice(com.sysavio.watchpoint.pmm.title.TitleManager titleManager, Title title,
			TransactionEnforcer aspectInstance, com.sysavio.cms.portal.util.transaction.Transactional param, AroundClosure aroundClosure) {
		TransactionManager localTransactionManager = null;
		boolean isLocalTransaction = false;
		try {
			localTransactionManager = (TransactionManager) (new InitialContext())
					.lookup("java:/TransactionManager");
			isLocalTransaction = localTransactionManager.getTransaction() == null;
		} catch (RuntimeException runtimeException) {
			throw runtimeException;
		} catch (Throwable throwable) {
			throw new RuntimeException(throwable.getLocalizedMessage(), throwable);
		}

		// The sync returns no value, so both paths return null.
		if (!isLocalTransaction) {
			syncElasticSearch_aroundBody84(titleManager, title);
			return null;
		}
		try {
			localTransactionManager.begin();
			syncElasticSearch_aroundBody84(titleManager, title);
			Object returnValue = null;
			localTransactionManager.commit();
			return returnValue;
		} catch (Throwable throwable) {
			TransactionEnforcer
					.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
					.error("Transaction Rollback", throwable);
			try {
				localTransactionManager.rollback();
			} catch (Throwable throwable1) {
				TransactionEnforcer
						.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Exception rolling back the transaction", throwable1);
			}
			if (throwable instanceof RuntimeException) {
				throw (RuntimeException) throwable;
			}
			throw new TransactionalException(throwable);
		}
	}

	/**
	 * The cast to T is erased at runtime, so t is thrown exactly as it is. Because T is inferred
	 * at each call site, a checked exception can escape without being declared.
	 */
	private static <T extends Throwable> RuntimeException rethrow$(Throwable t)
	 throws T {
	 throw (T)t;
	}
}
