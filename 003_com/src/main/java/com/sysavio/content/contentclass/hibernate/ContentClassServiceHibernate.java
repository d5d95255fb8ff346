package com.sysavio.content.contentclass.hibernate;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClass.Type;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
import com.sysavio.content.contentclass.entities.ContentClassType;
import com.sysavio.content.contentclass.entities.ReferenceTitle;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.content.contentclass.service.TitlesAssociatedException;
import com.sysavio.content.contentclass.util.ContentClassIngestMerger;
import com.sysavio.content.contentclass.util.ContentClassTitleBuilder;
import com.sysavio.content.contentclass.util.ContentClassUIMerger;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ContentClassMessage;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic;
import com.sysavio.watchpoint.pmm.util.LocalizedMessageUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.TimestampType;

/**
 * Implements {@link IContentClassService} using Hibernate component.
 */
public class ContentClassServiceHibernate implements IContentClassService {
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentClassServiceHibernate.class));
	// <content class id, content class>
	private static Map<Long, ContentClass> contentClassCache = new ConcurrentHashMap<>();
	private static LocalizedMessageUtil messageUtil = new LocalizedMessageUtil("content");
	private static final String ERROR_MSG_GET_CONTENT_CLASS_LIST = "Unable to get a list of content classes";
	private static final String ERROR_MSG_GET_CONTENT_CLASS_IDS_LIST = "Unable to get a list of content class ids";
	private static final String ERROR_MSG_GET_CONTENT_CLASS = "Unable to get a content class with id = ";
	private static final String ERROR_MSG_GET_CONTENT_CLASS_PARTNER = "Unable to get content class partner with contentClassId = {0} and partnerId = {1} ";
	private static final String ERROR_MSG_DETERMINE_CATEGORY = "Failed to determine if the title is a category package";
	/**
	 * A single worker thread, so related-class updates run one at a time, in the order they were
	 * submitted, and outside the committing thread.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Number of save attempts per related class. With RETRY_INTERVAL seconds of sleep after each
	 * failure, three failures hold the worker for about 90 s before it moves to the next class.
	 */
	private static final int RETRY_MAX = 3;
	private static final int RETRY_INTERVAL = 30;

	/**
	 * Gets content class last update date.
	 *
	 * @return last update date for content classes
	 * @throws ContentClassPersistenceException if a database error occurred during runtime
	 */
	@Transactional
	public Date getContentClassLastUpdateDate() throws ContentClassPersistenceException {

		// max() always yields exactly one row. Its value is null when the table is empty, and this
		// method then returns null.
		String queryStr = "select max(updatedate) as updatedate from PMM_CONTENT_CLASS";
		Session session = HibernateContext.getContext().getCurrentSession();
		SQLQuery query = session.createSQLQuery(queryStr);
		// Fixing the scalar type gives a Timestamp, which is a Date subclass. That lets parse
		// accept it; an unmapped driver type could make parse return null.
		query.addScalar("updatedate", new TimestampType());
		return parse(query.uniqueResult(), Date.class);
	}

	@Transactional
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// The work runs on the session's JDBC connection. Any failure, checked or not, reaches
			// the caller as ContentClassPersistenceException.
			GetOptionsWork work = new GetOptionsWork();
			session.doWork(work);
			return work.getFieldsWithOptions();
		} catch (Exception ex) {
			String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() {
		List<ContentClass> contentClasses = new ArrayList<>();
		// Answered from the cache only, without touching the database. The list is empty if
		// start() failed to load, and its order follows map iteration, not id.
		contentClassCache.values().forEach(cc -> contentClasses.add(cc.createCopyWithoutMetadata()));

		return contentClasses;
	}

	/**
	 * Returns list of all content class partners ({@link ContentClassPartner}) in the system without metadata.
	 *
	 * @return the list of instances of ContentClassPartner
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException {
		List<?> results = null;
		String sql = "select content_class_id, partner_id from pmm_content_class_partner";

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			// The explicit scalar types make both columns Longs. parse below would turn any other
			// type into null.
			query.addScalar("content_class_id", StandardBasicTypes.LONG);
			query.addScalar("partner_id", StandardBasicTypes.LONG);
			results = query.list();
		} catch (HibernateException e) {
			logger.error("Unable to get a list of content class partners", e);
			String msg = getI18nString("errorUnableGetListOfContentClassPartners");
			throw new ContentClassPersistenceException(msg, e);
		}

		if (results == null || results.isEmpty()) {
			return new ArrayList<>();
		}

		List<ContentClassPartner> partnerList = new ArrayList<>();

		results.forEach(result -> {
			Object[] data = parse(result, Object[].class);

			// Rows that are not arrays of at least two columns are skipped silently.
			if (data != null && data.length >= 2) {
				ContentClassPartner ccp = new ContentClassPartner(parse(data[0], Long.class), parse(data[1], Long.class));
				partnerList.add(ccp);
			}
		});

		return partnerList;
	}

	/**
	 * Returns list of content classes ({@link ContentClass}) without metadata associated with the specified partner.
	 *
	 * @param partnerId the partner id
	 * @return the list of instances of ContentClass
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId)
			throws ContentClassPersistenceException {
		// Theta join on ids with a positional ?1 parameter. The result carries no metadata.
		String sql = "select c from ContentClassEntity c, ContentClassPartnerEntity p  where c.id = p.contentClassId and p.partnerId = ?1";

		List<?> list;

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery(sql);
			query.setParameter(1, partnerId);
			list = query.list();
		} catch (Exception ex) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);
			String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg, ex);
		}

		List<ContentClass> contentClassList = createContentClassList(list);
		return contentClassList;
	}

	@Transactional
	public List<Long> getPartnerContentClassIds(long partnerId) throws ContentClassPersistenceException {
		String sql = "select c.id from ContentClassEntity c, ContentClassPartnerEntity p  where c.id = p.contentClassId and p.partnerId = ?1";

		List<Long> list = new ArrayList<>();

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			Query query = session.createQuery(sql);
			query.setParameter(1, partnerId);
			List<?> listFromDb = query.list();
			for (Object value : listFromDb) {
				// parse yields null for anything that is not a Long, so such ids end up as null
				// entries rather than failing.
				list.add(parse(value, Long.class));
			}
		} catch (Exception ex) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_IDS_LIST, ex);
			String msg = getI18nString("errorUnableGetListOfContentClassId");
			throw new ContentClassPersistenceException(msg, ex);
		}

		return list;
	}

	private List<ContentClass> createContentClassList(List<?> tmpList) {
		List<ContentClass> contentClassList;
		if (tmpList == null || tmpList.isEmpty()) {
			contentClassList = new ArrayList<>();
			return contentClassList;
		}

		contentClassList = new ArrayList<>();

		for (Object obj : tmpList) {
			// Null rows are skipped. Type and contentClassType stay unset when the entity has no
			// type.
			if (obj == null) {
				continue;
			}
			ContentClassEntity contentClassEntity = (ContentClassEntity) obj;
			ContentClass cc = new ContentClass();
			cc.setId(contentClassEntity.id);
			cc.setName(contentClassEntity.name);
			cc.setDescription(contentClassEntity.description);
			cc.setDefault(contentClassEntity.isDefault);
			cc.setSpecialUsage(ContentClassHibernateFactory.getSpecialUsage(contentClassEntity.specialUsageId));

			ContentClassTypeEntity contentClassTypeEntity = contentClassEntity.getContentClassType();
			if (contentClassTypeEntity != null) {
				cc.setType(ContentClass.getTypeById(contentClassTypeEntity.getId()));
				cc.setContentClassType(
						new ContentClassType(contentClassTypeEntity.getId(), contentClassTypeEntity.getName(), contentClassTypeEntity.isTitleGroup()));
			}
			contentClassList.add(cc);
		}

		return contentClassList;
	}

	/**
	 * Returns content class type for specified content class.
	 *
	 * @param id the content class id
	 * @return the content class type
	 */
	@Override
	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		// getContentClassById throws when the id is unknown, so the null branch below does not
		// handle a missing class.
		ContentClass cc = getContentClassById(id);

		if (cc == null) {
			return null;
		}

		return cc.getType();
	}

	/**
	 * Gets specified ContentClassType from database.
	 *
	 * @param id the id of ContentClassType
	 * @return ContentClassType or null if not found
	 */
	@Override
	public ContentClassType getContentClassType(int id) throws ContentClassPersistenceException {
		// Read straight from the session, not from the cache, and without its own @Transactional.
		ContentClassTypeEntity contentClassTypeEntity = HibernateContext.getContext().getCurrentSession()
				.get(ContentClassTypeEntity.class, id);

		if (contentClassTypeEntity == null) {
			return null;
		}

		return new ContentClassType(contentClassTypeEntity.getId(), contentClassTypeEntity.getName(),
				contentClassTypeEntity.isTitleGroup());
	}

	/**
	 * Returns content class for specified content class id.
	 *
	 * @param id the content class id
	 * @return the instance ContentClass
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {

		// Cache hit: callers get a copy with reference-title names refreshed, so changes they make
		// never reach the cached instance.
		ContentClass cc = contentClassCache.get(id);

		if (cc != null) {
			ContentClass contentClassCopy = cc.createCopy();
			setReferenceTitle(contentClassCopy);
			return contentClassCopy;
		}

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassEntity cch = session.get(ContentClassEntity.class, id);

			if (cch == null) {
				// This is thrown inside the try, so the catch below re-wraps it with the generic
				// "unable to get" message and keeps it as the cause.
				throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", id));
			}

			cc = buildContentClass(cch);
			// The built instance is cached and a copy is returned. The same rule applies as on a
			// cache hit.
			contentClassCache.put(id, cc);
			ContentClass contentClassCopy = cc.createCopy();
			setReferenceTitle(contentClassCopy);
			return contentClassCopy;
		} catch (Exception ex) {
			String msg = ERROR_MSG_GET_CONTENT_CLASS + id;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetContentClass", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Sets names of allowed content classes of the reference title from the cache
	 * and removes allowed content classes that are no longer cached.
	 *
	 * @param cc the content class to update
	 */
	private void setReferenceTitle(ContentClass cc) {
		// Changes the given instance's allowed list in place. Read paths pass copies;
		// updateRelatedContentClass passes copies of cached instances, which are then resaved.
		ContentClassMetadata metadata = cc.getMetadata();

		if (metadata == null) {
			return;
		}

		ReferenceTitle referenceTitle = metadata.getReferenceTitle();

		if (referenceTitle == null) {
			return;
		}

		// Removal goes through the iterator so the list can shrink while it is being walked. Any
		// other removal would raise ConcurrentModificationException.
		Iterator<ContentClass> iterator = referenceTitle.getAllowedContentClasses().iterator();

		while (iterator.hasNext()) {
			ContentClass contentClass = iterator.next();
			Long contentClassId = contentClass.getId();

			// A cached id takes its current cached name, so renames show up. An id that is no
			// longer cached, for example a deleted class, is dropped. A null id would throw here,
			// because ConcurrentHashMap rejects null keys.
			if (contentClassCache.containsKey(contentClassId)) {
				contentClass.setName(contentClassCache.get(contentClassId).getName());
			} else {
				iterator.remove();
			}
		}
	}

	/**
	 * Builds ContentClass by ContentClassEntity.
	 *
	 * @param contentClassEntity
	 * @return content class
	 * @throws ContentClassPersistenceException
	 */
	private ContentClass buildContentClass(ContentClassEntity contentClassEntity)
			throws ContentClassPersistenceException {
		try {
			// The entity is detached before conversion, so nothing done to it while converting is
			// written back when the session flushes.
			HibernateContext.getContext().getCurrentSession().evict(contentClassEntity);
			return ContentClassHibernateFactory.createContentClass(contentClassEntity);
		} catch (HibernateException | ContentClassPersistenceException e) {
			String msg = "Exception occurs when parsing ContentClassEntity to ContentClass.";
			logger.error(msg, e);
			throw e;
		}
	}

	@Transactional
	private List<ContentClass> loadAllContentClassesFromDatabase() throws ContentClassPersistenceException {
		List<?> result = null;

		try {
			result = HibernateContext.getContext().getCurrentSession().createCriteria(ContentClassEntity.class).list();
		} catch (HibernateException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);
			String msg = getI18nString("errorUnableGetListOfContentClass");
			throw new ContentClassPersistenceException(msg);
		}

		if (result == null || result.isEmpty()) {
			return new ArrayList<>();
		}

		List<ContentClass> list = new ArrayList<>();

		for (Object e : result) {
			ContentClassEntity contentClassEntity = parse(e, ContentClassEntity.class);

			if (contentClassEntity == null) {
				continue;
			}

			// One entity that fails to convert throws out of the whole load. start() then logs the
			// error and the cache stays empty.
			ContentClass cc = buildContentClass(contentClassEntity);
			if (cc != null) {
				list.add(cc);
			}
		}

		return list;
	}

	/**
	 * Gets metadata for specified content class as {@code String}
	 * in XML format.
	 *
	 * @param id the content class id
	 * @return the metadata as XML string
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	public String getContentClassMetadataXml(long id) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// Reads the database directly, bypassing the cache, and returns the raw stored XML.
			// The entity is evicted so the session does not keep it.
			ContentClassEntity cch = session.get(ContentClassEntity.class, id);

			if (cch == null) {
				String msg = getI18nString("errorContentClassNotExist", id);
				throw new ContentClassPersistenceException(msg);
			}
			session.evict(cch);

			return cch.metadataXml;
		} catch (Exception ex) {
			String msg = "Unable to get a content classes with id = " + id;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetContentClass", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Updates specified content class record, if it already exists
	 * or inserts new content class, if it does not exist.
	 *
	 * @param contentClass the instance of ContentClass to update
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		if (contentClass == null) {
			return;
		}

		try {
			// The factory receives the live cache along with the class being saved.
			ContentClassEntity cch = ContentClassHibernateFactory.createContentClassHibernate(contentClass,
					contentClassCache);
			HibernateContext.getContext().getCurrentSession().saveOrUpdate(cch);
			// saveOrUpdate assigns the generated id to a new entity. The id is copied back so the
			// caller and the commit callback see it.
			contentClass.setId(cch.id);
		} catch (Exception ex) {
			String msg = "Unable to save a content classes with id = " + contentClass.getId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableSaveContentClassWithId", contentClass.getId());
			throw new ContentClassPersistenceException(msg, ex);
		}
		// Cache update and notification wait for commit, so a rolled-back save leaves the cache
		// and other listeners unchanged. A save that throws never registers the callback.
		TransactionalRegister.getInstance().registerCommitCallback((param) -> syncAfterSave(contentClass));
	}

	/**
	 * Deletes specified content class.
	 *
	 * @param id the content class id
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Transactional
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		doDeleteContentClassById(id);
		// A one-element set, captured by the reference-title callback below.
		Set<Long> deletedContentClassIds = new HashSet<Long>() {
			{
				add(id);
			}
		};
		// Must remove the id from the cache before the reference-title update runs, because
		// setReferenceTitle drops only ids that are missing from the cache.
		TransactionalRegister.getInstance().registerCommitCallback((param) -> syncAfterDelete(id));
		// update reference title
		TransactionalRegister.getInstance().registerCommitCallback((param) -> updateRelatedContentClass(deletedContentClassIds));
	}

	private void updateRelatedContentClass(Set<Long> deletedContentClassIds) {
		Set<ContentClass> relatedContentClassSet = getRelatedContentClass(deletedContentClassIds).stream()
				.map(ContentClass::createCopy).collect(Collectors.toSet());

		if (relatedContentClassSet.isEmpty()) {
			return;
		}

		// set new allowed content class(delete invalid old allowed content class)
		relatedContentClassSet.stream().forEach(contentClass -> setReferenceTitle(contentClass));

		// update related content class
		// update in another thread to prevent content class deleting from locking
		executor.execute(() -> {
			// The save goes through the service registered in the registry, not through this
			// object directly.
			IContentClassService contentClassService = ServiceRegistry.getDefault()
					.lookup(IContentClassService.class);

			for (ContentClass contentClass : relatedContentClassSet) {
				int retryCount = 0;

				// Up to RETRY_MAX attempts per class. The sleep also follows the last failure.
				// After three failures the class is skipped with only logged errors. Only
				// ContentClassPersistenceException is retried; any other exception ends the task
				// and skips the remaining classes.
				while (retryCount < RETRY_MAX) {
					try {
						contentClassService.saveContentClass(contentClass);
						logger.info(String.format("Update related content class: %s", contentClass));
						break;
					} catch (ContentClassPersistenceException e) {
						retryCount++;

						try {
							Thread.sleep(RETRY_INTERVAL * 1000L);
						} catch (InterruptedException e1) {
							// The interrupt flag stays set, so every later Thread.sleep in this
							// task throws at once and the remaining retries run back to back.
							Thread.currentThread().interrupt();
							logger.error("Sleep interrupted when updating related content class");
						}

						logger.error(String.format("Fail to update related content class: %s", contentClass), e);
					}
				}
			}
		});
	}

	private Set<ContentClass> getRelatedContentClass(Set<Long> deletedContentClassIds) {
		Set<ContentClass> relatedContentClassSet = new HashSet<>();
		List<ContentClass> existedContentClassList = new ArrayList<>(contentClassCache.values());

		for (ContentClass contentClass : existedContentClassList) {
			// Every cached class must have metadata here; a null getMetadata() throws before the
			// null reference-title check.
			ReferenceTitle referenceTitle = contentClass.getMetadata().getReferenceTitle();

			if (referenceTitle == null) {
				continue;
			}

			List<ContentClass> allowedContentClassList = referenceTitle.getAllowedContentClasses();

			// A class is collected if any of its allowed ids was deleted. The set holds it once
			// even when several of its ids match.
			for (ContentClass allowedContentClass : allowedContentClassList) {
				Long allowedContentClassId = allowedContentClass.getId();

				if (deletedContentClassIds.contains(allowedContentClassId)) {
					relatedContentClassSet.add(contentClass);
				}
			}
		}

		return relatedContentClassSet;
	}

	/**
	 * Returns service name.
	 */
	@Override
	public String getServiceName() {
		return "ContentClassService";
	}

	/**
	 * Starts service.
	 */
	@Override
	public void start() {
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		try {
			// Load failures are only logged and the service still starts. The cache is then empty,
			// name and default lookups return null, and getContentClassById loads classes on
			// demand.
			loadAllContentClassesFromDatabase().forEach(e -> contentClassCache.put(e.getId(), e));
		} catch (ContentClassPersistenceException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);
		}
	}

	/**
	 * Stops service.
	 */
	@Override
	public void stop() {
		executor.shutdown();
	}

	/**
	 * Gets content class partner for specified content class and partner.
	 * If no partner metadata found for the specified content class and partner, then a content class partner
	 * without metadata will be returned, unless enforceCCPartnerAssociation is true.
	 *
	 * @param contentClassId              the content class id
	 * @param partnerId                   the partner id
	 * @param enforceCCPartnerAssociation flag to indicate whether to throw exception if no partner metadata found
	 * @return the instance of ContentClassPartner
	 * @throws ContentClassPersistenceException when exception occurred or partner metadata not found and enforceCCPartnerAssociation=true
	 */
	@Transactional
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId,
													  boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			// Composite-key lookup: the entity instance built from both ids serves as the
			// identifier.
			entity = session.get(ContentClassPartnerEntity.class, entity);
			ContentClassPartner ccp;

			if (entity == null) {
				// The association check comes before the existence check, so with enforcement on,
				// a missing row reports "not associated" even when an id is invalid.
				if (enforceCCPartnerAssociation) {
					String msg = getI18nString("errorContentClassAndPartnerNotAssociated", contentClassId, partnerId);
					throw new ContentClassPersistenceException(msg);
				} else {
					ccp = new ContentClassPartner(contentClassId, partnerId);
				}
			} else {
				ccp = ContentClassHibernateFactory.createContentClassPartner(entity);
			}

			// Each table is filtered by its own id, so the cross join returns one row when both
			// exist and none when either is missing.
			String sql = "select cc.name as className,  p.name as partnerName, p.providerid from pmm_content_class cc, pmm_partner p where cc.id = ?1 and p.id_ = ?2";
			NativeQuery query = session.createSQLQuery(sql);
			query.setParameter(1, contentClassId);
			query.setParameter(2, partnerId);
			Object[] result = (Object[]) query.uniqueResult();

			if (result == null) {
				String msg = getI18nString("errorInvalidContentClassOrPartner", contentClassId, partnerId);
				throw new ContentClassPersistenceException(msg);
			}

			ccp.setContentClassName((String) result[0]);
			ccp.setPartnerName((String) result[1]);
			ccp.setProviderId((String) result[2]);

			return ccp;
		} catch (ContentClassPersistenceException ex) {
			throw ex;
		} catch (Exception ex) {
			String msg = MessageFormat.format(ERROR_MSG_GET_CONTENT_CLASS_PARTNER, contentClassId, partnerId);
			logger.error(msg, ex);
			msg = getI18nString("errorInvalidContentClassOrPartner", contentClassId, partnerId);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Gets metadata for specified content class partner.
	 * If no metadata found for the specified content class and partner, then null will be returned.
	 *
	 * @param contentClassId the content class id
	 * @param partnerId      the partner id
	 * @return the instance of ContentClassPartner or null
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = session.get(ContentClassPartnerEntity.class, entity);

			if (entity == null) {
				return null;
			}
			session.evict(entity);

			return ContentClassHibernateFactory.createContentClassPartner(entity);
		} catch (Exception ex) {
			String msg = MessageFormat.format(ERROR_MSG_GET_CONTENT_CLASS_PARTNER, contentClassId, partnerId);
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId);
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Updates partner metadata for specified content class partner.
	 *
	 * @param ccp the instance of ContentClassPartner
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = ContentClassHibernateFactory.createContentClassPartnerEntity(ccp);
			session.saveOrUpdate(entity);
		} catch (Exception ex) {
			String msg = "Unable to save a content class partner with contentClassId = " + ccp.getContentClassId() +
					"and partnerId = " + ccp.getPartnerId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableSaveContentClassPartnerWithPartnerId", ccp.getContentClassId(), ccp.getPartnerId());
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Deletes specified content class partner metadata.
	 *
	 * @param ccp content class partner entity to delete
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Override
	@Transactional
	public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}

		boolean titlesFound = false;

		try {
			// Only titles whose status is not 5 block the delete. contentClassAssociatedWithTitle,
			// by contrast, counts every status.
			String sql = "select id_ from pmm_title where content_class_id = ?1 and partner_id = ?2 and titlestatusid <> 5";
			Session session = HibernateContext.getContext().getCurrentSession();
			NativeQuery query = session.createSQLQuery(sql);
			query.setParameter(1, ccp.getContentClassId());
			query.setParameter(2, ccp.getPartnerId());
			query.addScalar("id_", StandardBasicTypes.LONG);
			// Limiting to one row keeps uniqueResult from throwing when several titles match,
			// since only existence matters.
			query.setMaxResults(1);

			if (query.uniqueResult() != null) {
				titlesFound = true;
			}
		} catch (Exception ex) {
			String message = "Unable to check if there are titles created with content class [" + ccp.getContentClassId()
					+ "] for partner [" + ccp.getPartnerId() + "]";
			logger.error(message, ex);
			message = getI18nString("errorUnableCheckifTitlesCreatedWithContentClass", ccp.getContentClassId(), ccp.getPartnerId());
			throw new ContentClassPersistenceException(message, ex);
		}

		// Thrown outside the try so it is not re-wrapped as a generic persistence error.
		if (titlesFound) {
			String msg = getI18nString("errorTitlesInSystemCreatedWithCc", ccp.getContentClassId(), ccp.getPartnerId());
			throw new TitlesAssociatedException(msg);
		}

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// Deleted through a new instance built from the key alone, so no prior load is needed.
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(ccp.getContentClassId(),
					ccp.getPartnerId());
			session.delete(entity);
		} catch (Exception ex) {
			String msg = "Unable to delete a content class partner with contentClassId = " + ccp.getContentClassId() +
					"and partnerId = " + ccp.getPartnerId();
			logger.error(msg, ex);
			msg = getI18nString("errorUnableDeleteCcPartnerWithCcAndPartnerId", ccp.getContentClassId(), ccp.getPartnerId());
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	private String getI18nString(String key, Object... parameters) {
		return messageUtil.getMessageValue(key, parameters);
	}

	private boolean isSelfPartner(String userName) throws HibernateException {
		String sql = "select count(*) as cnt from pmm_partner p, pmm_partner_users u where p.id_ = u.partner_id " +
				"and p.isactive = 1 and p.partnertype = 0 and u.username = ?1";

		Session session = HibernateContext.getContext().getCurrentSession();
		NativeQuery query = session.createSQLQuery(sql);
		query.setParameter(1, userName);
		query.addScalar("cnt", StandardBasicTypes.INTEGER);
		// count(*) always returns one row, and the INTEGER scalar makes the unboxing cast hold.
		int count = (int) query.uniqueResult();

		if (count > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Returns map of content class partner lists for user.
	 *
	 * @param userName the user's username
	 * @throws ContentClassPersistenceException if exception occurred during runtime or no partner-content class mapping found
	 */
	@Transactional
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName)
			throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, false);
	}

	/**
	 * Returns map of content class partner lists for content class type is category and user.
	 *
	 * @param userName the user's username
	 * @throws ContentClassPersistenceException if exception occurred during runtime or no partner-content class mapping found
	 */
	@Transactional
	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName)
			throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, true);
	}

	/**
	 * Groups rows by partner id, and the partner name comes from the first row seen. Example: rows
	 * (1,"A",10,…), (1,"A",11,…), (2,"B",10,…) give two entries, partner 1 with classes 10 and 11
	 * and partner 2 with class 10.
	 */
	private Map<Long, ContentClassPartnerList> parseContentClassPartnerList(List<?> list) {
		if (list == null || list.isEmpty()) {
			return new HashMap<>();
		}

		Map<Long, ContentClassPartnerList> map = new HashMap<>();
		list.forEach(e -> {
			Object[] data = parse(e, Object[].class);

			// Rows with fewer than five columns are skipped. The scalar mappings below guarantee
			// the expected column types.
			if (data == null || data.length < 5) {
				return;
			}

			Long partnerId = parse(data[0], Long.class);
			String partnerName = parse(data[1], String.class);
			Long ccId = parse(data[2], Long.class);
			String ccName = parse(data[3], String.class);
			Integer ccType = parse(data[4], Integer.class);

			ContentClassPartnerList ccpList = map.get(partnerId);

			if (ccpList == null) {
				ccpList = new ContentClassPartnerList(partnerId);
				ccpList.setPartnerName(partnerName);
				map.put(partnerId, ccpList);
			}

			ccpList.addContentClass(ccId, ccName, ccType);
		});

		return map;
	}

	/**
	 * Returns map of content class partner lists for user.
	 *
	 * @param userName                 the user's username
	 * @param categoryContentClassOnly {@code true} to return category content classes only
	 * @throws ContentClassPersistenceException if exception occurred during runtime or no partner-content class mapping found
	 */
	@Transactional
	private Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName, boolean categoryContentClassOnly)
			throws ContentClassPersistenceException {
		List<?> results;

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			NativeQuery query;

			// A self partner sees every active partner of types 0 and 2. Other users see only the
			// partners they are linked to through pmm_partner_users.
			if (isSelfPartner(userName)) {
				StringBuilder sql = new StringBuilder(" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype  ")
						.append("from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp ")
						.append(" where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.isactive = 1 and p.partnertype in (0,2) ");
				// The class-type filter is added only for getCategoryContentClassPartnerMap.
				if (categoryContentClassOnly) {
					sql.append(" and c.content_class_type_id = 2 ");
				}
				query = session.createSQLQuery(sql.toString());
			} else {
				StringBuilder sql = new StringBuilder(" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype  ")
						.append("from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp, pmm_partner_users u ")
						.append(" where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.id_ = u.partner_id  ")
						.append("and p.isactive = 1 and p.partnertype in (0,2) and u.username = ?1 ");
				if (categoryContentClassOnly) {
					sql.append(" and c.content_class_type_id = 2 ");
				}
				query = session.createSQLQuery(sql.toString());
				query.setParameter(1, userName);
			}

			query.addScalar("pid", StandardBasicTypes.LONG);
			query.addScalar("pname", StandardBasicTypes.STRING);
			query.addScalar("cid", StandardBasicTypes.LONG);
			query.addScalar("cname", StandardBasicTypes.STRING);
			query.addScalar("ctype", StandardBasicTypes.INTEGER);

			results = query.list();
		} catch (Exception ex) {
			String msg = "Unable to get content class partner map";
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetCcPartnerMap");
			throw new ContentClassPersistenceException(msg, ex);
		}

		return parseContentClassPartnerList(results);
	}

	/**
	 * Returns id of content class for specified content class name.
	 *
	 * @param name the content class name
	 * @return the id of content class
	 */

	@Override
	public Long getContentClassIdByName(String name) {
		if (name == null) {
			return null;
		}

		// Linear scan of the cache. If several classes share a name, which one is found depends on
		// map iteration order. The same holds for the default, category, offer and series lookups
		// below.
		for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Returns a copy of content class object for specified content class name.
	 *
	 * @param name the content class name
	 * @return content class object
	 */
	@Override
	public ContentClass getContentClassByName(String name) {
		if (name == null) {
			return null;
		}

		for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				ContentClass contentClassCopy = cc.createCopy();
				setReferenceTitle(contentClassCopy);
				return contentClassCopy;
			}
		}

		return null;
	}

	/**
	 * Returns id of default content class.
	 *
	 * @return the id of default content class
	 */
	@Override
	public Long getDefaultContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (cc.isDefault()) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Returns id of category content class.
	 *
	 * @return the id of category content class
	 */
	@Override
	public Long getCategoryContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (Type.Category.equals(cc.getType())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * Returns id of offer content class.
	 *
	 * @return the id of offer content class
	 */
	@Override
	public Long getOfferContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (cc.isTitleGroup()) {
				return cc.getId();
			}
		}

		return null;
	}

	public List<Long> getTitleGroupContentClassesIds() {
		return contentClassCache.values().stream().filter(ContentClass::isTitleGroup).map(ContentClass::getId).collect(Collectors.toList());
	}

	/**
	 * Returns id of series content class.
	 *
	 * @return the id of series content class
	 */
	@Override
	public Long getSeriesContentClassId() {
		for (ContentClass cc : contentClassCache.values()) {
			if (Type.Series.equals(cc.getType())) {
				return cc.getId();
			}
		}

		return null;
	}

	/**
	 * This method returns partner metadata for specified content class
	 * which was merged with metadata of the content class.
	 * <p>
	 * If partner metadata not found for the specified content class
	 * or the content class not found, then ContentClassPersistenceException
	 * will be thrown.
	 *
	 * @param contentClassId the content class id
	 * @param partnerId      the partner id
	 * @throws ContentClassPersistenceException if partner metadata not found or content class not found
	 */
	@Transactional
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {

		ContentClass cc = getContentClassById(contentClassId);

		if (cc == null) {
			throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", contentClassId));
		}

		// With enforcement on, a missing association throws, so ingest never merges against a bare
		// partner.
		ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, true);

		if (ccp == null) {
			throw new ContentClassPersistenceException(getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId));
		}

		ccp.setContentClassType(cc.getType());
		ContentClassIngestMerger merger = new ContentClassIngestMerger();
		ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
		ccp.setMetadata(mergedMetadata);

		return ccp;
	}

	/**
	 * This method returns partner metadata for specified content class
	 * which was merged with metadata of the content class for viewing.
	 * <p>
	 * If partner metadata not found for the specified content class
	 * and partner, then a content class partner without partner metadata
	 * is merged.
	 *
	 * @param contentClassId the content class id
	 * @param partnerId      the partner id
	 * @return the instance of ContentClassPartner
	 * @throws ContentClassPersistenceException if content class not found or runtime error occurred
	 */
	@Transactional
	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId)
			throws ContentClassPersistenceException {

		ContentClass cc = getContentClassById(contentClassId);

		if (cc == null) {
			throw new ContentClassPersistenceException(getI18nString("errorContentClassNotExist", contentClassId));
		}

		// Without enforcement, a partner with no row comes back bare and is merged with the class
		// metadata alone.
		ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, false);

		if (ccp == null) {
			throw new ContentClassPersistenceException(getI18nString("errorUnableGetCcPartnerWithCcIdAndPartnerId", contentClassId, partnerId));
		}

		ccp.setContentClassType(cc.getType());
		ContentClassUIMerger merger = new ContentClassUIMerger();
		ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
		ccp.setMetadata(mergedMetadata);

		return ccp;
	}

	/**
	 * Deletes list of content classes using their ids.
	 *
	 * @param ids the list of content class ids
	 */
	@Transactional
	public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException {
		if (ids == null || ids.isEmpty()) {
			return;
		}

		Set<Long> deletedContentClassIds = new HashSet<>();

		// Null ids are skipped. Each delete runs immediately in the current transaction, and a
		// duplicate id is deleted again without error while the set keeps one entry. If any delete
		// throws, no commit callbacks are registered.
		for (Long id : ids) {
			if (id == null) {
				continue;
			}

			doDeleteContentClassById(id);
			deletedContentClassIds.add(id);
		}

		// remove from cache and publish deletion
		TransactionalRegister.getInstance().registerCommitCallback((param) -> deletedContentClassIds.forEach(this::syncAfterDelete));
		// update reference title
		TransactionalRegister.getInstance().registerCommitCallback((param) -> updateRelatedContentClass(deletedContentClassIds));
	}

	/**
	 * Applies metadata for specified title.
	 * <p>
	 * Applies metadata, which is set at content class level for all partners and
	 * metadata, which is set at combination of specified content class and specified
	 * partner.
	 *
	 * @param title the instance of Title
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Transactional
	@Override
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {

		if (title == null) {
			return;
		}

		Long contentClassId = title.getContentClassId();

		// An id of 0 is rejected the same as null.
		if (contentClassId == null || contentClassId == 0) {
			throw new ContentClassPersistenceException(getI18nString("errorCcIdIsNull"));
		}

		// The title must have an asset; a null asset throws here.
		String path = title.getAsset().getPath();

		// The series-type check applies only when the asset path equals "Series", ignoring case,
		// and it runs before the partner id is validated.
		if (path != null && "Series".equalsIgnoreCase(path)) {
			ContentClass cc = getContentClassById(contentClassId);

			if (cc != null && cc.getType() != Type.Series) {
				throw new ContentClassPersistenceException(getI18nString("errorCanNotCreateSeriesTitleWithNonSeriesCc"));
			}
		}

		Long partnerId = title.getPartnerId();

		if (partnerId == null || partnerId == 0) {
			throw new ContentClassPersistenceException(getI18nString("errorPartnerIdIsNull"));
		}

		ContentClassPartner ccp = getMergedContentClassPartnerMetadataForIngest(contentClassId, partnerId);

		ContentClassTitleBuilder builder = new ContentClassTitleBuilder();
		builder.applyMetadata(title, ccp);
	}

	/**
	 * Applies merged content class and partner metadata for viewing to specified title.
	 *
	 * @param title the instance of Title
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Transactional
	public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {

		if (title == null) {
			return;
		}

		Long contentClassId = title.getContentClassId();

		if (contentClassId == null || contentClassId == 0) {
			throw new ContentClassPersistenceException(getI18nString("errorCcIdIsNull"));
		}

		Long partnerId = title.getPartnerId();

		if (partnerId == null || partnerId == 0) {
			throw new ContentClassPersistenceException(getI18nString("errorPartnerIdIsNull"));
		}

		ContentClassPartner ccp = getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);

		ContentClassTitleBuilder builder = new ContentClassTitleBuilder(true);
		builder.applyMetadata(title, ccp);
	}

	public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {
		if (name == null) {
			return false;
		}

		for (ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if content class is associated with titles in the system.
	 *
	 * @param contentClassId the content class id
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Transactional
	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
		// Counts titles of every status, and even one blocks.
		String sql = "select count(*) as cnt from pmm_title where content_class_id = ?1";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			NativeQuery query = session.createSQLQuery(sql);
			query.setParameter(1, contentClassId);
			query.addScalar("cnt", StandardBasicTypes.INTEGER);
			Integer count = (Integer) query.uniqueResult();

			if (count > 0) {
				return true;
			}

			return false;
		} catch (Exception ex) {
			logger.error("Unable to check if a content class is associated with titles", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}

	/**
	 * Checks if content class partner exists.
	 *
	 * @param contentClassId the content class id
	 * @param partnerId      the partner id
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Transactional
	public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_content_class_partner where content_class_id = ?1 and partner_id = ?2";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			NativeQuery query = session.createSQLQuery(sql);
			query.setParameter(1, contentClassId);
			query.setParameter(2, partnerId);
			query.addScalar("cnt", StandardBasicTypes.INTEGER);
			// The INTEGER scalar makes parse return an Integer. Without it, parse would return
			// null and the unboxing below would throw.
			Integer count = parse(query.uniqueResult(), Integer.class);

			if (count > 0) {
				return true;
			}

			return false;
		} catch (Exception ex) {
			logger.error("Unable to check if a content class partner exists", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}

	/**
	 * Returns list of content class partners ({@link com.sysavio.content.contentclass.entities.ContentClassPartner}) for
	 * specified content class.
	 *
	 * @param contentClassId  the content class id
	 * @param isFetchMetadata {@code true}, if metadata is fetched, otherwise - {@code false}
	 * @param isValidate      if metadata is not fetched, {@code true} returns only partners having partner metadata
	 * @return list of content class partners
	 * @throws ContentClassPersistenceException if runtime error occurred
	 */
	@Transactional
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId,
																			 boolean isFetchMetadata, boolean isValidate) throws ContentClassPersistenceException {
		StringBuilder sql;

		if (isFetchMetadata) {
			sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid, ccp.data  ")
					.append("from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc  ")
					.append("where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ ")
					.append("and ccp.content_class_id = ?1 ");
		} else {
			sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid  ")
					.append("from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc  ")
					.append("where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ ")
					.append("and ccp.content_class_id = ?1 ");
			// The validation filter applies only when metadata is not fetched.
			if (isValidate) {
				sql.append(" and ccp.data is not null ");
			}
		}

		List<?> results = null;

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// No scalar mappings are set, so the column types are whatever the driver returns.
			NativeQuery query = session.createSQLQuery(sql.toString());
			query.setParameter(1, contentClassId);
			results = query.list();
		} catch (HibernateException e) {
			String msg = "Unable to get content class partners with contentClassId = " + contentClassId;
			logger.error(msg, e);
			msg = getI18nString("errorUnableGetCcPartnerWithCcId", contentClassId);
			throw new ContentClassPersistenceException(msg, e);
		}

		if (results == null || results.isEmpty()) {
			return new ArrayList<>();
		}

		List<ContentClassPartner> partners = new ArrayList<>();

		results.forEach(result -> {
			Object[] fields = parse(result, Object[].class);

			// the metadata column is selected only when metadata is fetched
			if (fields == null || fields.length < (isFetchMetadata ? 5 : 4)) {
				return;
			}

			ContentClassPartner ccp = new ContentClassPartner();
			ccp.setContentClassId(contentClassId);
			ccp.setContentClassName(parse(fields[0], String.class));

			// The partner id is accepted as any numeric type the driver returns. A non-numeric
			// value leaves the partner id unset.
			if (fields[1] instanceof Number) {
				ccp.setPartnerId(((Number) fields[1]).longValue());
			}

			ccp.setPartnerName(parse(fields[2], String.class));
			ccp.setProviderId(parse(fields[3], String.class));

			if (isFetchMetadata) {
				String metadataXml = parse(fields[4], String.class);
				ccp.setMetadata(fetchMetadata(metadataXml));
			}

			partners.add(ccp);
		});

		return partners;
	}

	private ContentClassMetadata fetchMetadata(String xml) {
		if (xml == null) {
			return null;
		}

		ContentClassMetadata metadata = null;

		try {
			ContentClassJaxbService service = new ContentClassJaxbService();
			// An unmarshalling failure is logged and null is returned, so one bad row does not
			// fail the whole partner list.
			metadata = service.unmarshalContentClassMetadata(xml);
		} catch (ContentClassPersistenceException e) {
			logger.error("Exception occurs when fetching metadata in " +
					"ContentClassServiceHibernate#getContentClassPartnersByContentClassId", e);
		}

		return metadata;
	}

	//*****************************************************************************************
	//******************************************** JAXB related codes
	//*****************************************************************************************

	/**
	 * Serialize the ContentClass instance and return the xml.
	 *
	 * @param cc
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.marshalContentClass(cc, false);
	}

	/**
	 * return the deserialized ContentClass instance from xml.
	 *
	 * @param xml
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.unmarshalContentClass(xml);
	}

	/**
	 * Serialize the instance ContentClass and partners.
	 *
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners)
			throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.marshalContentClassWithPartners(cc, partners, false);
	}

	/**
	 * deserialize from xml for the ContentClass and the partners.
	 *
	 * @param xml
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners)
			throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.unmarshalContentClassWithPartners(xml, partners);
	}


	//*****************************************************************************************
	//******************************************* END JAXB related codes
	//*****************************************************************************************

	/**
	 * Returns id of partner for specified partner name.
	 *
	 * @param name the name of partner
	 * @return the id of partner
	 *
	 * @throws ContentClassPersistenceException if exception occurred during runtime
	 */
	@Transactional
	public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// Only active partners match. uniqueResult returns null when none match and throws,
			// wrapped below, when several active partners share the name.
			String sql = "select id_ as id from pmm_partner where name = ?1 and isactive = 1";
			NativeQuery query = session.createSQLQuery(sql);
			query.addScalar("id", StandardBasicTypes.LONG);
			query.setParameter(1, name);

			return (Long) query.uniqueResult();
		} catch (Exception ex) {
			String msg = "Unable to get partner id by name " + name;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableGetPartnerIdByName", name);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Returns true if the title is a category package.
	 *
	 * The content class of the title is read from the database.
	 *
	 * @param titleId the id of the title.
	 * @return boolean to indicate if the title is a category package
	 */
	@Transactional
	public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = "SELECT content_class_id FROM pmm_title WHERE id_ = " + titleId;
			SQLQuery query = session.createSQLQuery(sql);

			Object result1 = query.uniqueResult();

			if (result1 == null) {
				String msg = getI18nString("errorNoRecordFoundForTitleId", titleId);
				throw new ContentClassPersistenceException(msg);
			}

			// No scalar mapping is set, so the driver's number type comes back (BigDecimal on
			// Oracle, a Long on PostgreSQL).
			Long contentClassId1 = ((Number) result1).longValue();
			// Null when no category class is cached: then the title's class is not the category one.
			Long contentClassId2 = getCategoryContentClassId();

			if (contentClassId2 != null && contentClassId1.longValue() == contentClassId2.longValue()) {
				return true;
			}

			return false;
		} catch (ContentClassPersistenceException ccpe) {
			logger.error(ERROR_MSG_DETERMINE_CATEGORY, ccpe);
			throw ccpe;
		} catch (Exception ex) {
			logger.error(ERROR_MSG_DETERMINE_CATEGORY, ex);
			String msg = getI18nString("errorFailedToDetermineTitleIsCategoryPackage");
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	/**
	 * Publishes content class message to Hazelcast
	 *
	 * @param messageType    message type code
	 * @param contentClassId content class id
	 * @param deleteFlag     indicates if the content class was deleted from DB
	 */
	private void publishNoficiationToHazelcast(int messageType, long contentClassId, boolean deleteFlag) {
		// An id of 0 is never published.
		if (0 == contentClassId) {
			return;
		}

		// Notify topic to Hazelcast
		DistributedTopic topic = (DistributedTopic) ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
		DistributedTitleMessage msg = new ContentClassMessage(messageType, contentClassId, deleteFlag);
		topic.publish(msg);
	}

	@Override
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		// The entry is always removed first. For a non-delete it is reloaded through
		// getContentClassById, which fills the cache on a miss. If the reload fails, the entry
		// stays absent until the next lookup.
		contentClassCache.remove(contentClassId);

		if (!isDelete) {
			try {
				getContentClassById(contentClassId);
			} catch (ContentClassPersistenceException e) {
				logger.error("Exception occurs when getting content class by id: " + contentClassId, e);
			}
		}
	}

	@Override
	public boolean isTitleAssociatedBetweenContentClasses(long parentContentClassId, long allowedContentClassId)
			throws ContentClassPersistenceException {
		// Counts active titles of the allowed content class associated with active titles of the parent content class
		String sql = "SELECT count(pta.title_id) "
				+ "FROM wfs.pmm_title_association pta LEFT JOIN wfs.pmm_title pt on pta.title_id = pt.id_ "
				+ "WHERE pt.content_class_id = :allowedContentClassId AND pt.titlestatusid <> 5 "
				+ "AND pta.offer_id in (select pt2.id_ from wfs.pmm_title pt2 where pt2.content_class_id = :parentContentClassId and pt2.titlestatusid <> 5)";

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			NativeQuery query = session.createSQLQuery(sql);
			query.setParameter("parentContentClassId", parentContentClassId);
			query.setParameter("allowedContentClassId", allowedContentClassId);
			// count() comes back here as BigInteger. The null check covers an empty result.
			BigInteger count = (BigInteger) query.uniqueResult();

			if (count == null) {
				return false;
			}

			if (count.compareTo(BigInteger.ZERO) > 0) {
				return true;
			}

			return false;
		} catch (Exception ex) {
			logger.error("Error occur when checking title association between content classes", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}

	/**
	 * A type check only, with no conversion. The object is returned when it is already of the
	 * target type and null otherwise. Example: an Integer 5 asked for as Long gives null. Targets
	 * not listed in getCheckResult always give null.
	 */
	private <T> T parse(Object obj, Class<T> target) {
		if (obj == null) {
			return null;
		}

		if (canParse(obj, target)) {
			return (T) obj;
		}

		return null;
	}

	private boolean canParse(Object obj, Class<?> target) {
		for (boolean flag : getCheckResult(obj, target)) {
			if (flag) {
				return true;
			}
		}

		return false;
	}

	private boolean[] getCheckResult(Object obj, Class<?> target) {
		return new boolean[]{target == String.class && obj instanceof String,
				target == Object[].class && obj instanceof Object[],
				target == BigDecimal.class && obj instanceof BigDecimal,
				target == Long.class && obj instanceof Long,
				target == Integer.class && obj instanceof Integer,
				target == Boolean.class && obj instanceof Boolean,
				target == Date.class && obj instanceof Date,
				target == ContentClassEntity.class && obj instanceof ContentClassEntity
		};
	}

	private void doDeleteContentClassById(long id) throws ContentClassPersistenceException {
		try {
			// A native delete issued straight to the database. It bypasses the cache, which is
			// updated only by the commit callbacks.
			HibernateContext.getContext().getCurrentSession().createSQLQuery("delete from pmm_content_class where id = ?1")
					.setParameter(1, id).executeUpdate();
		} catch (HibernateException ex) {
			String msg = "Unable to delete a content class with id = " + id;
			logger.error(msg, ex);
			msg = getI18nString("errorUnableDeleteCc", id);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	private void syncAfterDelete(long id) {
		contentClassCache.remove(id);
		publishNoficiationToHazelcast(3, id, true);
	}

	private void syncAfterSave(ContentClass contentClass) {
		// A copy of the caller's instance becomes the cached entry, so later changes the caller
		// makes to it stay out of the cache.
		contentClassCache.put(contentClass.getId(), contentClass.createCopy());
		publishNoficiationToHazelcast(3, contentClass.getId(), false);
	}
}
