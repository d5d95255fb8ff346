package com.sysavio.watchpoint.pmm.title;
import com.ericsson.cms.criteria.info.PagingInfo;
import com.ericsson.cms.search.IElasticSearchService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.InactiveTitleException;
import com.sysavio.watchpoint.pmm.core.TitlePersistenceException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.ProgressItem;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleDistributionStatus;
import com.sysavio.watchpoint.pmm.util.lock.HazelcastLock;

import java.lang.annotation.Annotation;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * The title manager. The manager methods that create, edit and lookup
 * titles go through this object, so that some tasks are triggered by
 * each operation.
 */
public class TitleManager implements ITitleManager{

	private ITitlePersistenceService titlePersistenceService;

	private ITitleStatusService statusService;

	private TitleThumbnailHandler thumbnailHandler;

	private IContentClassService ccService;

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleManager.class));

	// Cached @Transactional annotations handed to the transaction advice
	private static Annotation ajc$anno$33;
	private static Annotation ajc$anno$34;
	private static Annotation ajc$anno$35;
	private static Annotation ajc$anno$36;
	private static Annotation ajc$anno$37;
	private static Annotation ajc$anno$38;
	private static Annotation ajc$anno$39;
	private static Annotation ajc$anno$40;
	private static Annotation ajc$anno$41;
	private static Annotation ajc$anno$42;

	@Transactional
	public void removeTitleListFromOffer(List<Long> titleIdList, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
		try {
			List<Long> titleIds = titleIdList;
			Long offerId = offerTitleId;
			ITitleActionSource actionSource = source;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$33;
			// The @Transactional annotation is read by reflection on the first call only and then
			// kept in the static field. Concurrent first calls may each read it, but each stores
			// the same annotation.
			if (annotation == null) {
				annotation = TitleManager.class
						.getDeclaredMethod("removeTitleListFromOffer", List.class, Long.class, ITitleActionSource.class)
						.getAnnotation(Transactional.class);
				ajc$anno$33 = annotation;
			}
			// The transaction handling and the real body run inside this call. Anything thrown,
			// checked or not, goes through rethrow$.
			removeTitleListFromOffer_aroundBody67$advice(this, titleIds, offerId, actionSource, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	@Transactional
	public void removeTitleFromOffer(Long titleId, Long offerTitleId, ITitleActionSource source) throws TitleValidationException {
		try {
			Long referenceId = titleId;
			Long offerId = offerTitleId;
			ITitleActionSource actionSource = source;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$34;
			if (annotation == null) {
				annotation = TitleManager.class
						.getDeclaredMethod("removeTitleFromOffer", Long.class, Long.class, ITitleActionSource.class)
						.getAnnotation(Transactional.class);
				ajc$anno$34 = annotation;
			}
			removeTitleFromOffer_aroundBody69$advice(this, referenceId, offerId, actionSource, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Transactional
	public List<Long> getReferencedTitleIdsFromOffer(PagingInfo pagingInfo, Long offerTitleId) throws TitleValidationException {
		try {
			PagingInfo paging = pagingInfo;
			Long offerId = offerTitleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$35;
			if (annotation == null) {
				annotation = TitleManager.class
						.getDeclaredMethod("getReferencedTitleIdsFromOffer", PagingInfo.class, Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$35 = annotation;
			}
			// The advice returns Object, so the result is cast back to the declared list type.
			return (List<Long>) getReferencedTitleIdsFromOffer_aroundBody71$advice(this, paging, offerId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Gets the total number of referenced titles for an offer id.
	 **/
	@Transactional
	public Long getTotalRefTitleCountByOfferId(Long offerId) {
		try {
			Long offer = offerId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$36;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getTotalRefTitleCountByOfferId", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$36 = annotation;
			}
			return (Long) getTotalRefTitleCountByOfferId_aroundBody73$advice(this, offer, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Gets the referenced title ids of an offer.
	 **/
	@Transactional
	public List<Long> getReferencedTitleIdsFromOffer(Long offerTitleId) throws TitleValidationException {
		try {
			Long offerId = offerTitleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$37;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getReferencedTitleIdsFromOffer", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$37 = annotation;
			}
			return (List<Long>) getReferencedTitleIdsFromOffer_aroundBody75$advice(this, offerId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * The title must belong to a title-group content class to be treated as an offer. Otherwise an
	 * IllegalArgumentException is thrown.
	 */
	private List<Long> getReferencedTitleIds(PagingInfo pagingInfo, Long offerTitleId) {

		Title offerTitle = get(offerTitleId);
		ContentClass offerContentClass = null;
		
		// A content class lookup failure is logged and replaced by IllegalArgumentException,
		// without the original as cause.
		try {
			offerContentClass = ccService.getContentClassById(offerTitle.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			logger.error(e);
			throw new IllegalArgumentException("Failed to get Content Class");
		}

		if (offerContentClass.isTitleGroup()) {
			return titlePersistenceService.getReferencedTitleListByOfferId(pagingInfo, offerTitleId);
		} else {
			throw new IllegalArgumentException("Title having id " + offerTitleId + " is not an offer");
		}
	}
	
	/**
	 * Returns true or false depending on whether the passed in title id is assocated with an Offer
	 */
	@Transactional
	public boolean isOffer(Long titleId) {
		try {
			Long id = titleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$38;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("isOffer", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$38 = annotation;
			}
			// The advice returns a boxed value, which is converted back to a primitive boolean.
			return Conversions.booleanValue(isOffer_aroundBody77$advice(this, id, enforcer, (Transactional) annotation,
					null));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}
	
	public boolean isOffer(Title title) {
		
		// A null title is never an offer, and no content class lookup is made for it.
		if (title == null) {
			return false;
		}
		ContentClass offerContentClass = null;
		try {
			offerContentClass = ccService.getContentClassById(title.getContentClassId());
		} catch (ContentClassPersistenceException e) {
			logger.error(e);
			throw new IllegalArgumentException("Failed to get Offer content class");
		}
		// Offer status depends only on the title's content class being a title group.
		return offerContentClass.isTitleGroup();
	}


	/**
	 * Returns the list of offer title ids associated with passed in reference title id.
	 *
	 * @param referenceTitleId
	 * @return List<Long>
	 * @throws TitleValidationException
	 */
	@Transactional
	public List<Long> getOfferIds(Long referenceTitleId) throws TitleValidationException {
		try {
			Long referenceId = referenceTitleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$39;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getOfferIds", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$39 = annotation;
			}
			return (List<Long>) getOfferIds_aroundBody79$advice(this, referenceId, enforcer, (Transactional) annotation,
					null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Returns true or false depending on whether the passed in title id is associated with Content
	 */
	@Transactional
	public boolean isContent(Long titleId) {
		try {
			Long id = titleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$40;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("isContent", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$40 = annotation;
			}
			return Conversions.booleanValue(isContent_aroundBody81$advice(this, id, enforcer,
					(Transactional) annotation, null));
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Returns priority for the passed in title id
	 */
	@Transactional
	public String getPriority(Long titleId) {
		try {
			Long id = titleId;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$41;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("getPriority", Long.class)
						.getAnnotation(Transactional.class);
				ajc$anno$41 = annotation;
			}
			return (String) getPriority_aroundBody83$advice(this, id, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	
	/**
	 * Returns the aggregate search count across the cluster
	 */
	public long getClusterWideSearchCount(Set<String> fields, String value) throws TitleValidationException {
		// Any failure from the search service, checked or not, is logged with the fields and value
		// and rethrown as RuntimeException. TitleValidationException is never thrown from here.
		IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
		try {
			long hits = elasticSearchService.getClusterWideSearchCount(fields, value);
			return hits;
		} catch (Exception e) {
			logger.error("Error while searching all indexes for lookupKey association , fields : " + fields.toString() +
					" , searchValue : " + value, e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The offset is passed straight to the persistence service, with no range check here.
	 */
	public Collection<ProgressItem> getTitleHistory(Long titleId, Long offset) {
		return titlePersistenceService.getTitleHistory(titleId, offset);
	}
	
	public Integer getTotalItemsCount(Long titleId) {
		return titlePersistenceService.getTotalItemsCount(titleId);
	}

	/**
	 * When no transaction is active, the search sync gets its own transaction. Otherwise it joins
	 * the current one.
	 */
	@Transactional
	private void syncElasticSearch(Title title) {
		try {
			Title target = title;
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = ajc$anno$42;
			if (annotation == null) {
				annotation = TitleManager.class.getDeclaredMethod("syncElasticSearch", Title.class)
						.getAnnotation(Transactional.class);
				ajc$anno$42 = annotation;
			}
			syncElasticSearch_aroundBody85$advice(this, target, enforcer, (Transactional) annotation, null);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Set the title data into ElasticSearch
	 *
	 * @param title
	 */
	private void updateTitleInES(Title title) {
		IElasticSearchService elasticSearchService = getService(IElasticSearchService.class);
		try {
			elasticSearchService.saveTitle(title);
			return;
		} catch (Exception e) {
			// Every failure from the search service surfaces as TitlePersistenceException, with
			// the original as its cause.
			throw new TitlePersistenceException("TPS-001", "Could not update ElasticSearch. ", e);
		}
	}
	
	/**
	 * @return The title thumbnail handler, created on first use
	 */
	public TitleThumbnailHandler getThumbnailHandler() {
		// The handler is created on first use and reused afterwards. There is no locking around
		// the creation.
		if (thumbnailHandler == null) {
			thumbnailHandler = new TitleThumbnailHandler();
		}
		return thumbnailHandler;
	}

	/**
	 * @param statusService the statusService to set
	 */
	public void setStatusService(ITitleStatusService statusService) {
		this.statusService = statusService;
	}

	/**
	 * @param ccService the ccService to set
	 */
	public void setCcService(IContentClassService ccService) {
		this.ccService = ccService;
	}

	private void _lambda$1(Title title, Object t) {
		syncElasticSearch(title);
	}

	private void _lambda$2(Set set, Object t) {
		deleteContentFile(set);
	}

	private static final ISavedTitle create_aroundBody0(TitleManager ajc$this, Title title, boolean draft,
			ITitleActionSource source) {
		// Create only accepts a title that has never been persisted. A title with an ID must go
		// through update instead.
		if (title.getId() != null) {
			throw new TitlePersistenceException("Cannot create title since ID is already defined.");
		}
		String identifier = ajc$this.getIdentifier(title.getAsset());
		if (StringUtils.isNotBlank(identifier)) {
			// held until the surrounding transaction ends
			HazelcastLock lock = HazelcastLock.getUpdateTitleLock(identifier);
			// Locking before the save serialises concurrent work on the same identifier. A blank
			// identifier takes no lock, so such titles are not serialised.
			lock.lock();
			lock.unlockAfterTx();
		}
		// The action name passed to save distinguishes creation from update.
		ISavedTitle titleObject = ajc$this.save(title, false, draft, source, "CREATED");
		// The metrics entry is written only when the save handed back a title.
		if (titleObject.getTitle() != null) {
			TitleUtil.buildTitleMetricsLog(titleObject.getTitle(), TitleOperationTypeEnum.Created);
		}
		return titleObject;
	}

	private static final Object create_aroundBody1$advice(TitleManager ajc$this, Title title, boolean draft,
			ITitleActionSource source, TransactionEnforcer ajc$aspectInstance, Transactional transactional,
			AroundClosure ajc$aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			// Transaction ownership is decided by whether the container's transaction manager
			// already has a transaction on this thread. With none, this call begins, commits or
			// rolls back its own transaction. With one, the body simply runs inside the caller's.
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		// join the caller's transaction when one is already running
		if (!isTransactionOwner) {
			AroundClosure closure = ajc$aroundClosure;
			Transactional txAnnotation = transactional;
			return create_aroundBody0(ajc$this, title, draft, source);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = ajc$aroundClosure;
			Transactional txAnnotation = transactional;
			Object object = create_aroundBody0(ajc$this, title, draft, source);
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
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}

	private static final ISavedTitle update_aroundBody2(TitleManager ajc$this, Title title, boolean draft,
			ITitleActionSource source) {
		// Inactive titles cannot be updated. The check runs before anything is saved, so nothing
		// is written for them.
		if (!ajc$this.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		// Update saves with the same flags as create, and only the action name differs.
		return ajc$this.save(title, false, draft, source, "UPDATED");
	}

	private static final Object update_aroundBody3$advice(TitleManager ajc$this, Title title, boolean draft,
			ITitleActionSource source, TransactionEnforcer ajc$aspectInstance, Transactional transactional,
			AroundClosure ajc$aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = ajc$aroundClosure;
			Transactional txAnnotation = transactional;
			return update_aroundBody2(ajc$this, title, draft, source);
		}
		try {
			transactionManager.begin();
			AroundClosure closure = ajc$aroundClosure;
			Transactional txAnnotation = transactional;
			Object object = update_aroundBody2(ajc$this, title, draft, source);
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
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}

	private static final void updateDistributionStatus_aroundBody4(TitleManager ajc$this, long titleId) {
		Title title = ajc$this.get(Long.valueOf(titleId));
		// Only master titles are aggregated here, and site copies are rejected before any change.
		if (title.isCopy()) {
			logger.error("To be used only for master titles and not site titles");
			throw new TitlePersistenceException("To be used only for master titles and not site titles");
		}
		if (!ajc$this.isActive(title.getId())) {
			throw new InactiveTitleException("Cannot update title since it is not active.");
		}
		// the master title's status is aggregated from the statuses of its sites
		Map siteDistributionStatusMap = ajc$this.titlePersistenceService.getSiteDistributionStatusMap(title.getId());
		// If the site map is empty, the result depends entirely on TitleUtil's aggregation.
		TitleDistributionStatus tds = TitleUtil.getAggregatedDistributionStatus(siteDistributionStatusMap);
		logger.info(String.format("master title %d aggregate distribution status is %s", Long.valueOf(titleId),
				tds.name()));
		// The previous status must be read before the title is overwritten. It is used both for
		// the E2E flag and for detecting the transition into DISTRIBUTED.
		TitleDistributionStatus previousDistributionStatus = title.getDistributionStatus();
		title.setDistributionStatus(tds);
		// The in-memory title and the stored status are both changed, so the later search update
		// sees the new status.
		ajc$this.updateDistributionStatus(title.getId(), tds.toString());
		// The E2E flag receives both the new status and the previous one.
		ajc$this.setE2EDistributionFlag(title, tds, previousDistributionStatus);
		Date date = null;
		// The distribution date is stamped only for DISTRIBUTED. Every other status clears it to
		// null, so a title that leaves DISTRIBUTED loses its date.
		if (tds == TitleDistributionStatus.DISTRIBUTED) {
			date = new Date();
		}
		// The old date is captured before it is replaced, because the E2E log below needs it.
		Date previousDistributionDate = title.getDistributionDate();
		title.setDistributionDate(date);
		// The stored date follows the in-memory date, including clearing it to null.
		ajc$this.updateDistributionDate(title.getId(), date);
		// Metrics and E2E logs fire only on the transition into DISTRIBUTED. Recomputing an
		// already distributed title therefore logs nothing twice.
		if (previousDistributionStatus != TitleDistributionStatus.DISTRIBUTED
				&& tds == TitleDistributionStatus.DISTRIBUTED) {
			TitleUtil.buildTitleMetricsLog(title, TitleOperationTypeEnum.Distributed);
			ajc$this.buildTitleE2ELog(title, previousDistributionDate);
		}
		// The search index is updated last. If it fails, a TitlePersistenceException is thrown,
		// and an owned transaction then rolls back the status and date changes made above.
		ajc$this.updateTitleInES(title);
	}

	private static final Object updateDistributionStatus_aroundBody5$advice(TitleManager ajc$this, long titleId,
			TransactionEnforcer ajc$aspectInstance, Transactional transactional, AroundClosure ajc$aroundClosure) {
		TransactionManager transactionManager = null;
		boolean isTransactionOwner = false;
		try {
			transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isTransactionOwner = transactionManager.getTransaction() == null;
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new RuntimeException(e.getLocalizedMessage(), e);
		}
		if (!isTransactionOwner) {
			AroundClosure closure = ajc$aroundClosure;
			Transactional txAnnotation = transactional;
			updateDistributionStatus_aroundBody4(ajc$this, titleId);
			return null;
		}
		try {
			transactionManager.begin();
			AroundClosure closure = ajc$aroundClosure;
			Transactional txAnnotation = transactional;
			updateDistributionStatus_aroundBody4(ajc$this, titleId);
			// The body returns nothing, so the advice hands back null.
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
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new TransactionalException(e);
		}
	}
	
}
