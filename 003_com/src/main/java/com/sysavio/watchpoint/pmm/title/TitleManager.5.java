package com.sysavio.watchpoint.pmm.title;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleProcessingStatus;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;
import com.sysavio.watchpoint.pmm.util.RulesEngineFacade;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Title operations. Each operation body is run through a matching $advice method that starts a JTA
 * transaction only when the calling thread has none, and otherwise joins the caller's transaction.
 */
public class TitleManager implements ITitleManager {

	
	private ITitlePersistenceService titlePersistenceService;
	
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(TitleManager.class));

	/**
	 * Writes only the processing-status column through a named query, not the whole title. Copies
	 * (site titles) and inactive master titles are skipped with a warning rather than an error.
	 */
	private static final void updateProcessingStatus_aroundBody6(TitleManager ajc$this, final Title title) {
		TitleProcessingStatus tps;

		if (title.isCopy()) {
			logger.warn("Processing status not updated for site title. Title Id=" + title.getId());
			return;
		}
		if (!ajc$this.isActive(title.getId())) {
			logger.warn("Processing status not updated for inactive master title. Title Id=" + title.getId());
			return;
		}
		
		tps = title.getProcessingStatus();
		final Session hsession = HibernateContext.getContext()
				.getCurrentSession();
		final Transaction trans = hsession.beginTransaction();

		// The query name must match the mapped named query exactly as spelled here.
		hsession.getNamedQuery("Title.udpateProcStatus")
			.setString("proc_status", tps.toString())
			.setLong("titleId", title.getId())
			.executeUpdate();
		// The write is committed before updateTitleInES, so the index update is reached only after
		// executeUpdate and commit have succeeded.
		trans.commit();

		ajc$this.updateTitleInES(title);
		
		logger.debug("Updated processing status of master title " + title.getId() + " with status " + tps);
	
	}

	/**
	 * Runs the status update in a JTA transaction. When no transaction is active, it begins one
	 * here, commits it and owns the rollback. When one is active, the body joins it and commit or
	 * rollback is left to the caller. It always returns null because the body returns nothing.
	 */
	private static final Object updateProcessingStatus_aroundBody7$advice(TitleManager ajc$this, final Title title, TransactionEnforcer ajc$aspectInstance, Transactional transactional, org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			// A null transaction means nothing is bound to this thread, so this call must both
			// begin and end the transaction.
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				updateProcessingStatus_aroundBody6(ajc$this, title);
				tm.commit();
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				// A failed rollback is only logged, so the caller still sees the original error
				// rather than the rollback error.
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
									e2);
				}

				// Unchecked exceptions are rethrown unchanged so callers can still catch specific
				// types such as InactiveTitleException. Checked ones become
				// TransactionalException.
				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
			return null;
		}

		else {

			updateProcessingStatus_aroundBody6(ajc$this, title);
			return null;
		}
	}
	/**
	 * Rejects inactive titles before saving, then saves as a non-draft and labels the action
	 * "UPDATED".
	 */
	private static final ISavedTitle update_aroundBody8(TitleManager ajc$this, final Title title, final ITitleActionSource actionSource) { 
		if(!ajc$this.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		
		ISavedTitle result = ajc$this.save(title, true, false /* not a draft */,  actionSource, "UPDATED");
		
		return result;
	}

	/**
	 * Same transaction handling as updateProcessingStatus_aroundBody7$advice, but returns the
	 * saved title from the body.
	 */
	private static final Object update_aroundBody9$advice(TitleManager ajc$this,
									 final Title title, final ITitleActionSource actionSource,
									 TransactionEnforcer ajc$aspectInstance,
									 Transactional transactional,
									 org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = update_aroundBody8(ajc$this, title, actionSource);
				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return update_aroundBody8(ajc$this, title, actionSource);
		}
	}
	
	/**
	 * Rolls the title back to an earlier version. An inactive title or a DRAFT target version
	 * raises TitlePersistenceException. The draft check reads the status of the requested version
	 * from the current title.
	 */
	private static final ISavedTitle rollback_aroundBody10(TitleManager ajc$this, Long titleId, String version, boolean draft, ITitleActionSource actionSource) { 
		if (!ajc$this.isActive(titleId)) {
			throw new TitlePersistenceException("Cannot rollback title since it is not active.");
		}
		final Title curTitle = ajc$this.getForUpdate(titleId);
		final Title oldTitle;
		if (curTitle.getStatus(version) == TitleStatus.DRAFT) {
			throw new TitlePersistenceException("Cannot rollback to a DRAFT version.");
		}
		// The earlier version is loaded only after the DRAFT check, so a draft version is never
		// fetched for rollback.
		oldTitle = ajc$this.get(titleId, version);
		
		/*
		 * the current title takes over the asset of the requested version
		 */
		curTitle.setAsset(oldTitle.getAsset());
		
		// This calls the overload that takes a Title, not the titleId overload. The current title
		// now carries the asset of the requested version.
		final ISavedTitle savedTitle = ajc$this.rollback(curTitle, version, draft, actionSource);
		
		return savedTitle;
	}
	
	/**
	 * Same transaction handling as update_aroundBody9$advice.
	 */
	private static final Object rollback_aroundBody11$advice(TitleManager ajc$this,
									    Long titleId, String version, boolean draft, ITitleActionSource actionSource,
									    TransactionEnforcer ajc$aspectInstance,
									    Transactional transactional,
									    org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = rollback_aroundBody10(ajc$this, titleId, version, draft, actionSource);

				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return rollback_aroundBody10(ajc$this, titleId, version, draft, actionSource);
		}
	}
	
	/**
	 * Delegates with forceDeletion false. A content title linked to offers therefore fails with
	 * TitleDeleteException instead of having its offer links removed.
	 */
	private static final boolean delete_aroundBody12(TitleManager ajc$this, Long titleId) {
		return ajc$this.delete(titleId, false);
	}

	/**
	 * Same transaction handling as update_aroundBody9$advice. The Boolean result is returned as an
	 * Object.
	 */
	private static final Object delete_aroundBody13$advice(TitleManager ajc$this, final Long titleId,
									 TransactionEnforcer ajc$aspectInstance,
									 Transactional transactional,
									 org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = delete_aroundBody12(ajc$this, titleId);
				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return delete_aroundBody12(ajc$this, titleId);

		}
	}

	/**
	 * Returns false without deleting anything when the title is inactive. Offer links are resolved
	 * before the title row is deleted, so the delete never runs while a non-forced association
	 * exists.
	 */
	private final static boolean delete_aroundBody14(final TitleManager ajc$this,
												 final Long titleId, final boolean forceDeletion) {
		if(!ajc$this.isActive(titleId)) {
			return false;
		}
		if (ajc$this.isContent(titleId)) {
			List<Long> associatedOfferIds = null;
			try {
				associatedOfferIds = ajc$this.getOfferIds(titleId);
			} catch (TitleValidationException e) {
				logger.error("Failed to get associated offers", e);
				// The validation failure is converted so callers see a delete failure.
				throw new TitleDeleteException("Failed to get associated offers", e);
			}
			if (ajc$this.isAssociatedOffer(associatedOfferIds)) {
				// Without force, deletion stops with the "OFFER_TITLE" code and the list of linked
				// offer ids. With force, the links are removed first and deletion continues.
				if(!forceDeletion) {
					throw new TitleDeleteException("OFFER_TITLE", ". This title is associated" + " in Offer Title " + associatedOfferIds);
				} else {
					ajc$this.titlePersistenceService.removeAllAssociatedOffer(titleId);
				}
			}
		}
		// A title that is itself an offer drops its references to other titles before it is
		// deleted.
		if (ajc$this.isOffer(titleId)) {
			ajc$this.titlePersistenceService.removeAllReferencedTitles(titleId);
		}

		// The title is loaded before the delete so the same object is available to onBeforeDelete,
		// onDelete, the rollback callback and the metrics log after the row is removed.
		final Title title = ajc$this.getForUpdate(titleId);

		ajc$this.onBeforeDelete(title);

		final boolean result = ajc$this.titlePersistenceService.delete(titleId);

		ajc$this.onDelete(title);
		// The registered callback captures the title as it was loaded before deletion.
		TransactionalRegister
				.getInstance()
				.registerRollbackCallback(
						value -> ajc$this._lambda$1(title, value));

		// Only non-copy (master) titles send a deleted event. Copies skip it.
		if (!title.isCopy()) {
			final Title curTitle = ajc$this.get(titleId);

			RulesEngineFacade.sendDeletedEvent(curTitle);
		}

		// Metrics are logged only when the persistence layer reports that a row was deleted.
		if (result) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Deleted);
		}
		return result;
		
	}

	/**
	 * Same transaction handling as update_aroundBody9$advice, passing forceDelete through to the
	 * body.
	 */
	private static final Object delete_aroundBody15$advice(TitleManager ajc$this,
										 final Long titleId, final boolean forceDelete,
										 TransactionEnforcer ajc$aspectInstance,
										 Transactional transactional,
										 org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = delete_aroundBody14(ajc$this, titleId, forceDelete);
				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return delete_aroundBody14(ajc$this, titleId, forceDelete);

		}
	}

	private static final Title get_aroundBody16(TitleManager ajc$this,
									   Long titleId) { 
		return ajc$this.titlePersistenceService.get(titleId);
	}

	/**
	 * Wraps the read in a transaction as well, so a lookup made outside any transaction still runs
	 * inside one.
	 */
	private static final Object get_aroundBody17$advice(TitleManager ajc$this,
								  Long titleId,
								  TransactionEnforcer ajc$aspectInstance,
								  Transactional transactional,
								  org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = get_aroundBody16(ajc$this, titleId);
				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return get_aroundBody16(ajc$this, titleId);
		}

	}

	private static final Title get_aroundBody18(TitleManager ajc$this, Long titleId, boolean ignoreDraft) { 
		return ajc$this.titlePersistenceService.get(titleId, ignoreDraft);
	}

	/**
	 * Same transaction handling as get_aroundBody17$advice. ignoreDraft is passed straight to the
	 * persistence service.
	 */
	private static final Object get_aroundBody19$advice(TitleManager ajc$this, Long titleId,
			boolean ignoreDraft, TransactionEnforcer ajc$aspectInstance,
			Transactional transactional,
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = get_aroundBody18(ajc$this, titleId, ignoreDraft);
				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return get_aroundBody18(ajc$this, titleId, ignoreDraft);
		}

	}
	/**
	 * Same transaction handling as get_aroundBody17$advice. Callers such as the rollback and
	 * delete bodies already run inside a transaction, so they join it here.
	 */
	private static final Object getForUpdate_aroundBody21$advice(TitleManager ajc$this,
			final Long titleID, TransactionEnforcer ajc$aspectInstance,
			Transactional transactional,
			org.aspectj.runtime.internal.AroundClosure ajc$aroundClosure) {

		TransactionManager tm = null;
		boolean isThisOwnerTransaction = false;

		try {
			tm = (TransactionManager) new InitialContext()
					.lookup("java:/TransactionManager");
			isThisOwnerTransaction = (tm.getTransaction() == null ? true
					: false);
		} catch (RuntimeException re) {
			throw re;
		} catch (Throwable re) {
			throw new RuntimeException(re.getLocalizedMessage(), re);
		}

		if (isThisOwnerTransaction) {
			try {
				tm.begin();
				final Object ret = getForUpdate_aroundBody20(ajc$this, titleID);
				tm.commit();
				return ret;
			} catch (Throwable e) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
						.error("Transaction Rollback", e);
				try {
					tm.rollback();
				} catch (Throwable e2) {
					TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER()
							.error("Exception rolling back the transaction",
								   e2);
				}

				if (e instanceof RuntimeException)
					throw (RuntimeException) e;

				throw new TransactionalException(e);
			}
		}

		else {

			return getForUpdate_aroundBody20(ajc$this, titleID);
		}

	}

	private static final Title getForUpdate_aroundBody20(TitleManager ajc$this, final Long titleID) { 
		return ajc$this.titlePersistenceService.getTitleForUpdate(titleID);
	}

	private static final Title get_aroundBody22(TitleManager ajc$this, final Long titleId,
											  final String version) { 
		return ajc$this.titlePersistenceService.get(titleId, version);
	}


}
