/*
 * Stores content classes and their partner associations through Hibernate, and answers content
 * class reads from a static in-memory cache keyed by id. start fills the cache from the database.
 * getContentClassById reads through the cache and caches the class on a miss. Saves and deletes
 * update the cache and publish a message on a distributed topic for other cluster nodes, while
 * updateContentClassCache drops an entry and, unless it is a delete, reloads it. Partner
 * associations, partner lookups and title checks query the current session directly with native
 * SQL or HQL, and their rows pass through parse, which returns a value only when it already has
 * the requested type.
 */
package com.sysavio.content.contentclass.hibernate;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.entities.ContentClassPartnerList;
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
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.TimestampType;

public class ContentClassServiceHibernate implements IContentClassService {
	private static Logger logger = Logger.getLogger(ContentClassServiceHibernate.class);
	
	/**
	 * Shared by every instance because it is static, and a ConcurrentHashMap so threads can read
	 * and write it without a lock. getContentClassById and the save path hand out or store copies
	 * made with createCopy. The name, default and type lookups below read only this map, so they
	 * see only what start, a read, a save or updateContentClassCache has put here.
	 */
	private static Map<Long, ContentClass> contentClassCache = new ConcurrentHashMap<Long, ContentClass>();
	
	private static final String ERROR_MSG_GET_CONTENT_CLASS_LIST = "Unable to get a list of content classes";
	private static final String ERROR_MSG_GET_CONTENT_CLASS = "Unable to get a content class with id = ";
	private static final String ERROR_MSG_GET_CONTENT_CLASS_PARTNER = "Unable to get content class partner with contentClassId = {0} and partnerId = {1} ";
	
	private static final String ERROR_MSG_DETERMINE_CATEGORY = "Failed to determine if the title is a category package";
	private static final String ERROR_MSG_CONTENT_CLASS_NON_EXIST = "Content class doesn't exist, id = ";
	
	@Transactional
	public Date getContentClassLastUpdateDate()
			throws ContentClassPersistenceException {

		// max over the whole table yields exactly one row. On an empty table that row holds null,
		// so the method returns null rather than throwing.
		String queryStr = "select max(updatedate) as updatedate from PMM_CONTENT_CLASS";
		Session session = HibernateContext.getContext().getCurrentSession();
		SQLQuery query = session.createSQLQuery(queryStr);
		// Typing the column as a timestamp makes the value a java.sql.Timestamp, a subclass of
		// java.util.Date, which passes parse's instanceof check for Date.
		query.addScalar("updatedate", new TimestampType());
		// A HibernateException from this query is not caught here, so it leaves the method
		// unchecked instead of as a ContentClassPersistenceException.
		Date result = this.parse(query.uniqueResult(), Date.class);
		return result;
	}

	@Transactional
	public Map<String, Map<String, String>> getFieldsWithOptions() throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			GetOptionsWork work = new GetOptionsWork();
			// doWork passes the session's JDBC connection to the work object. The options are read
			// back from it only after doWork returns, so the getter must follow the call. Any
			// failure, checked or not, is wrapped below with the list error message.
			session.doWork(work);
			return work.getFieldsWithOptions();
		} 
		catch (Exception ex) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);
			throw new ContentClassPersistenceException(ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);
		}
	}
	
	@Override
	public List<ContentClass> getAllContentClassesWithoutMetadata() {
		List<ContentClass> contentClasses = new ArrayList<ContentClass>();		
		// Built only from the cache, never from the database, so the list is empty until start or
		// a read has filled the cache. Each element is a fresh copy without metadata, and the
		// order follows the map's iteration, which is unspecified.
		contentClassCache.values().forEach(cc -> contentClasses.add(cc.createCopyWithoutMetadata()));		
		return contentClasses;		
	}

	/**
	 * Lists all content class/partner associations, without metadata.
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	@Override
	@Transactional
	public List<ContentClassPartner> getAllContentClassPartnersWithoutMetadata() throws ContentClassPersistenceException {
		List<?> results = null;
		String sql = "select content_class_id, partner_id from pmm_content_class_partner";

		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			// Both columns are typed as Long so the values pass parse(…, Long.class) in the loop
			// below. A value that parse rejects would reach the ContentClassPartner constructor as
			// null.
			query.addScalar("content_class_id", StandardBasicTypes.LONG);
			query.addScalar("partner_id", StandardBasicTypes.LONG);
			results = query.list();
		} catch (HibernateException e) {
			String msg = "Unable to get a list of content class partners";
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);
		}
		// An empty or null result gives a new empty list, so callers get a list and never null.
		if(null == results || results.isEmpty()) {
			return new ArrayList<ContentClassPartner>();
		}
		List<ContentClassPartner> partnerList = new ArrayList<ContentClassPartner>();
		results.forEach(result -> {
			Object [] data = this.parse(result, Object[].class);
			// Rows that are not arrays or that have fewer than two columns are dropped silently,
			// so the list can be shorter than the query result.
			if(null == data || data.length <2 ) {
				return;
			}
			ContentClassPartner ccp = new ContentClassPartner(this.parse(data[0], Long.class), this.parse(data[1], Long.class));
			partnerList.add(ccp);
		});
		return partnerList;

	}
	
	@Override
	@Transactional
	public List<ContentClass> getPartnerContentClassesWithoutMetadata(long partnerId)
			throws ContentClassPersistenceException {
		// HQL over mapped entities, not table names. The select order id, typeId, name,
		// description, specialUsageId, isDefault is the order in which buildContentClass reads
		// data[0] to data[5], so the two must change together.
		String sql = "select c.id, c.typeId, c.name, c.description, c.specialUsageId, c.isDefault" + 
				" from ContentClassEntity c, ContentClassPartnerEntity p " + 
				" where c.id = p.contentClassId and p.partnerId = ?";
		List<?> list = null;
		try {
			// The partner id binds to the single positional parameter. Any failure, including an
			// HQL parse error, is logged and rewrapped with the list message.
			list = HibernateContext.getContext().getCurrentSession().createQuery(sql).setLong(0, partnerId).list();
		}
		catch (Exception ex) {
			logger.error(ContentClassServiceHibernate.ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);
			throw new ContentClassPersistenceException(ContentClassServiceHibernate.ERROR_MSG_GET_CONTENT_CLASS_LIST, ex);
		}
		return createContentClassList(list);
	}

	/**
	 * Checks only that a row has at least six columns; the types of the values are checked later
	 * by parse inside buildContentClass.
	 */
	private boolean isContentClassDataVaild(Object [] data) {
		if(null == data || data.length < 6 ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Returns null when the type id or the special usage id is null or not an Integer, and
	 * createContentClassList then drops the row. When the id, name, description or default flag
	 * fails parse, that field is set from null instead.
	 */
	private ContentClass buildContentClass(Object [] data) {
		ContentClass cc = new ContentClass();
		cc.setId(this.parse(data[0], Long.class));
		Integer typeId = this.parse(data[1], Integer.class);
		if(null == typeId)
			return null;
		cc.setType(ContentClassHibernateFactory.getContentClassType(typeId));
		cc.setName(this.parse(data[2], String.class));
		cc.setDescription(this.parse(data[3], String.class));
		Integer specialUsageId = this.parse(data[4], Integer.class);
		if(null == specialUsageId)
			return null;
		cc.setSpecialUsage(ContentClassHibernateFactory.getSpecialUsage(specialUsageId));
		cc.setDefault(this.parse(data[5], Boolean.class));
		return cc;
	}
	
	/**
	 * Invalid rows, and rows that buildContentClass rejects, are skipped without logging. A null
	 * or empty input gives an empty list.
	 */
	private List<ContentClass> createContentClassList(List<?> tmpList) {
		if (tmpList == null || tmpList.isEmpty()) {
			return new ArrayList<ContentClass>();
		}
		List<ContentClass> list = new ArrayList<ContentClass>();
		tmpList.forEach(e -> {
			Object [] data = this.parse(e, Object[].class);
			if(!this.isContentClassDataVaild(data)) {
				return;
			}
			ContentClass cc = this.buildContentClass(data);
			if(null == cc ) {
				return;
			}
			list.add(cc);
		});
		return list;
	}

	@Override
	public ContentClass.Type getContentClassTypeById(long id) throws ContentClassPersistenceException {
		// For an unknown id, getContentClassById throws rather than returning null, so the caller
		// gets that exception and not a null type.
		ContentClass cc = this.getContentClassById(id);
		if(null == cc) {
			return null;
		}
		return cc.getType();
	}
	
	@Override
	@Transactional
	public ContentClass getContentClassById(long id) throws ContentClassPersistenceException {
		// A cache hit never touches the database, and the caller gets the result of createCopy,
		// not the cached instance itself.
		ContentClass cc = contentClassCache.get(id);
		if(null != cc) {
			return cc.createCopy();
		}
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// A missing row throws inside the try, so the catch below rewraps it. The caller sees
			// the generic "Unable to get" message, with the non-exist exception as its cause.
			ContentClassEntity cch = (ContentClassEntity) session.get(ContentClassEntity.class, id);
			if (cch == null) {
				throw new ContentClassPersistenceException(ContentClassServiceHibernate.ERROR_MSG_CONTENT_CLASS_NON_EXIST + id);
			}
			cc = this.buildContentClass(cch);
			// The built instance itself goes into the cache, and only a copy leaves the method.
			contentClassCache.put(id, cc);
			
			return cc.createCopy();
		} 
		catch (Exception ex) {
			String msg = ERROR_MSG_GET_CONTENT_CLASS + id;
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}
	
	private ContentClass buildContentClass(ContentClassEntity contentClassEntity) throws ContentClassPersistenceException {
		try{
			// Evicting first detaches the entity from the session, so nothing done to it
			// afterwards is written back when the session flushes. The exception is logged and
			// rethrown as it is, so callers decide how to wrap it.
			HibernateContext.getContext().getCurrentSession().evict(contentClassEntity);
			return ContentClassHibernateFactory.createContentClass(contentClassEntity);
		}
		catch(HibernateException | ContentClassPersistenceException e) {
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
		}
		catch(HibernateException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);
			throw new ContentClassPersistenceException(ERROR_MSG_GET_CONTENT_CLASS_LIST);		
		}
		
		if(null == result || result.isEmpty()) {
			return new ArrayList<ContentClass>();
		}
		List<ContentClass> list = new ArrayList<ContentClass>();
		// If any one entity fails conversion, the exception leaves the loop before the list is
		// returned, so start then caches nothing from this call.
		for (Object e : result) {
			ContentClassEntity contentClassEntity = this.parse(e, ContentClassEntity.class);
			if (null == contentClassEntity ) {
				continue;
			}
			ContentClass cc = buildContentClass(contentClassEntity);
			if(null != cc) {
				list.add(cc);
			}			
		}
		return list;		
	}


	/**
	 * Has no Transactional annotation, so it relies on a current session the caller already has.
	 * The raw metadata XML is read straight from the entity's field after eviction, without
	 * unmarshalling.
	 */
	public String getContentClassMetadataXml(long id) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassEntity cch = (ContentClassEntity) session.get(ContentClassEntity.class, id);
			if (cch == null) {
				String msg = "Content class with id = " + id + " doesn't exist";
				throw new ContentClassPersistenceException(msg);
			}
			session.evict(cch);
			
			return cch.metadataXml;
		} 
		catch (Exception ex) {
			String msg = "Unable to get a content classes with id = " + id;
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	@Override
	@Transactional
	public void saveContentClass(ContentClass contentClass) throws ContentClassPersistenceException {
		if (contentClass == null) {
			return;
		}
		
		try {
			// The entity is built from the caller's object, and saveOrUpdate inserts or updates it
			// depending on its identifier. flush runs the SQL now, so database errors are caught
			// and wrapped here rather than at commit.
			ContentClassEntity cch = ContentClassHibernateFactory.createContentClassHibernate(contentClass);
			HibernateContext.getContext().getCurrentSession().saveOrUpdate(cch);
			HibernateContext.getContext().getCurrentSession().flush();
			// Copies the identifier back so a newly created class carries its id, which the cache
			// key and the notification below both use.
			contentClass.setId(cch.id);
		}
		catch (Exception ex) {
			String msg = "Unable to save a content classes with id = " + contentClass.getId();
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
		
		// A copy of the caller's instance goes into the cache, and later reads get copies of it. The
		// cache update and the notification to other nodes run only when the save did not throw.
		contentClassCache.put(contentClass.getId(), contentClass.createCopy());
		publishNoficiationToHazelcast(contentClass.getId(), false);
	}

	@Transactional
	public void deleteContentClassById(long id) throws ContentClassPersistenceException {
		// The row is deleted first, and the cache and cluster are updated only if the delete
		// returns, so a failed delete leaves the cached entry in place. No title association is
		// checked here; contentClassAssociatedWithTitle does that separately.
		this.doDeleteContentClassById(id);
		this.syncAfterDelete(id);
	}
	
	@Override
	public String getServiceName() {
		return "ContentClassService";
	}

	@Override
	public void start() {
		// initialize contentClassCache
		try {
			// put overwrites entries for ids that are already cached but leaves entries for ids no
			// longer in the database. A load failure is logged, and the cache keeps whatever it
			// held before.
			this.loadAllContentClassesFromDatabase().forEach(contentClass -> {
				ContentClass cc = contentClassCache.put(contentClass.getId(), contentClass);				
			});
		}catch(ContentClassPersistenceException e) {
			logger.error(ERROR_MSG_GET_CONTENT_CLASS_LIST, e);	
		}
	}

	/**
	 * Does nothing. The static cache outlives a stop, and a later start refills over it.
	 */
	@Override
	public void stop() {
	}

	@Transactional
	public ContentClassPartner getContentClassPartner(long contentClassId, long partnerId, boolean enforceCCPartnerAssociation) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// The entity instance itself serves as the composite identifier for session.get, so
			// only the two ids it was built with matter for the lookup.
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = (ContentClassPartnerEntity) session.get(ContentClassPartnerEntity.class, entity);
			ContentClassPartner ccp = null;
			// With no stored association, enforceCCPartnerAssociation decides the outcome: true
			// throws, and false returns a partner built from the two ids alone, which still gets
			// its names filled in below.
			if (entity == null) {
				if (enforceCCPartnerAssociation) {
					throw new ContentClassPersistenceException("Content class " + contentClassId + " and partner " + partnerId + " are not associated.");
				}
				else
					ccp = new ContentClassPartner(contentClassId, partnerId);
			}
			else {
				ccp = ContentClassHibernateFactory.createContentClassPartner(entity);
			}
			
			// get content class name, partner name and provider id
			String sql = "select cc.name as className,  p.name as partnerName, p.providerid from pmm_content_class cc, pmm_partner p where cc.id = ? and p.id_ = ?";			
			// The ids are bound in order, class first and then partner. Each table is filtered by
			// its own id, so a missing class or partner yields no row, and the code below then
			// throws.
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.setLong(1, partnerId);
			// No column types are declared with addScalar, so the three values are cast to String
			// as the driver returns them.
			Object[] result = (Object[]) (Object[]) query.uniqueResult();
			if (result == null) {
				throw new ContentClassPersistenceException("Invalid content class " + contentClassId + " or partner " + partnerId); 
			}
			ccp.setContentClassName((String) result[0]);
			ccp.setPartnerName((String) result[1]);
			ccp.setProviderId((String) result[2]);
			
			return ccp;
		} 
		catch (ContentClassPersistenceException ex) {
			throw ex;
		} catch (Exception ex) {
			String msg = MessageFormat.format("Unable to get content class partner with contentClassId = {0} and partnerId = {1} ", contentClassId, partnerId);
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	@Override	
	@Transactional
	public ContentClassPartner getContentClassPartnerMetadata(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(contentClassId, partnerId);
			entity = (ContentClassPartnerEntity) session.get(ContentClassPartnerEntity.class, entity);
			// Unlike getContentClassPartner, a missing association returns null, and no class
			// name, partner name or provider id is filled in.
			if (entity == null) {
				return null;
			}
			session.evict(entity);
			return ContentClassHibernateFactory.createContentClassPartner(entity);
		} 
		catch (Exception ex) {
			String msg = MessageFormat.format("Unable to get content class partner with contentClassId = {0} and partnerId = {1} ", contentClassId, partnerId);
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	@Override	
	@Transactional
	public void saveContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}
		
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			ContentClassPartnerEntity entity = ContentClassHibernateFactory.createContentClassPartnerEntity(ccp);
			// Unlike saveContentClass, nothing is flushed here, so the write runs when the session
			// flushes, and a database error from it is raised there, outside this catch. Partners
			// are not cached, so no cache update or notification follows.
			session.saveOrUpdate(entity);
		}
		catch (Exception ex) {
			String msg = "Unable to save a content class partner with contentClassId = " + ccp.getContentClassId() + "and partnerId = " + ccp.getPartnerId();
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}

	@Override	
	@Transactional
	public void deleteContentClassPartner(ContentClassPartner ccp) throws ContentClassPersistenceException {
		if (ccp == null) {
			return;
		}
		
		// check if there are any titles associated with the content class partner
		boolean titlesFound = false;
		try {
			// Titles whose status id is 5 do not count as associated; a title in any other status
			// blocks the delete.
			String sql = "select id_ from pmm_title where content_class_id = ? and partner_id = ? and titlestatusid <> 5";
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, ccp.getContentClassId());
			query.setLong(1, ccp.getPartnerId());
			query.addScalar("id_", StandardBasicTypes.LONG);
			// At most one row is fetched, so uniqueResult cannot fail when several matching titles
			// exist.
			query.setMaxResults(1);
			if(query.uniqueResult() != null) { titlesFound = true; }
		}
		catch (Exception ex) {
			String message = "Unable to check if there are titles created with content class [" + 
				ccp.getContentClassId() + "] for partner [" + ccp.getPartnerId() + "]";
			logger.error(message, ex);
			throw new ContentClassPersistenceException(message, ex);			
		}
		// Thrown outside both try blocks, so it reaches the caller with its own type instead of
		// being wrapped.
		if (titlesFound) {
			throw new TitlesAssociatedException("There are titles in the system created with content class [" + 
					ccp.getContentClassId() + "] for partner [" + ccp.getPartnerId() + "]");
		}
		
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// A new instance that holds only the two key ids is enough for session.delete, which
			// removes the row by its identifier.
			ContentClassPartnerEntity entity = new ContentClassPartnerEntity(ccp.getContentClassId(), ccp.getPartnerId());
			session.delete(entity);
		}
		catch (Exception ex) {
			String msg = "Unable to delete a content class partner with contentClassId = " + ccp.getContentClassId() + "and partnerId = " + ccp.getPartnerId();
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	
	}
	
	private boolean isSelfPartner(String userName) throws HibernateException {
		// count(*) always returns one row, so the unboxing below gets a number. A user linked to
		// at least one active partner of type 0 counts as a self partner.
		String sql = "select count(*) as cnt from pmm_partner p, pmm_partner_users u where p.id_ = u.partner_id and p.isactive = 1 and p.partnertype = 0 and u.username = ?";
		Session session = HibernateContext.getContext().getCurrentSession();
		SQLQuery query = session.createSQLQuery(sql);
		query.setString(0, userName);
		query.addScalar("cnt", StandardBasicTypes.INTEGER);
		int count = (Integer) query.uniqueResult();
		return count > 0;
	}
	
	@Transactional
	public Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, false);
	}

	@Transactional
	public Map<Long, ContentClassPartnerList> getCategoryContentClassPartnerMap(String userName) throws ContentClassPersistenceException {
		return getContentClassPartnerMap(userName, true);
	}
	
	/**
	 * Groups rows by partner id and names each group after the first row seen for that partner.
	 * For the rows (7,"A",1,"X",1), (7,"A",2,"Y",2) and (9,"B",1,"X",1), the map holds 7 with
	 * classes 1 and 2, and 9 with class 1. Rows shorter than five columns are skipped.
	 */
	private Map<Long, ContentClassPartnerList> parseContentClassPartnerList(List<?> list){
		if(null == list || list.isEmpty()) {
			return new HashMap<Long, ContentClassPartnerList>();
		}
		Map<Long, ContentClassPartnerList> map = new HashMap<Long, ContentClassPartnerList>();
		list.forEach( e -> {
			Object [] data = this.parse(e, Object[].class);
			if(null == data || data.length < 5) {
				return;
			}
			Long partnerId = this.parse(data[0], Long.class);
			String partnerName = this.parse(data[1], String.class);
			Long ccId = this.parse(data[2], Long.class);
			String ccName = this.parse(data[3], String.class);
			Integer ccType = this.parse(data[4], Integer.class);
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
	
	@Transactional
	private Map<Long, ContentClassPartnerList> getContentClassPartnerMap(String userName, boolean categoryContentClassOnly) 
			throws ContentClassPersistenceException {
		List<?> results = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query;
			// isSelfPartner runs inside the try, so its HibernateException is wrapped like a
			// failure of the main query. In this branch the query takes no user name, so every
			// association of an active partner of type 0 or 2 is returned.
			if (isSelfPartner(userName)) {
				// Partner based:
				// For partner who is a owner of the system, show all its own content class partners, and all content class partners for active 
				// annuity partners that belong to the owner.
				StringBuilder sql = new StringBuilder(" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype " + 
						" from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp " + 
						" where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.isactive = 1 and p.partnertype in (0,2) ");
				// Appended to the where clause, so it only narrows the rows; the other branch
				// applies the same filter.
				if (categoryContentClassOnly) {
					sql.append(" and c.content_class_type_id = 2 ");
				}
				query = session.createSQLQuery( sql.toString());
			}
			else {
				// Partner based:
				// show all content class partners owned by the partner
				StringBuilder sql = new StringBuilder(" select p.id_ as pid, p.name as pname, c.id as cid, c.name as cname, c.content_class_type_id as ctype " + 
						" from pmm_partner p, pmm_content_class c, pmm_content_class_partner cp, pmm_partner_users u " + 
						" where p.id_ = cp.partner_id and c.id = cp.content_class_id and p.id_ = u.partner_id " + 
						" and p.isactive = 1 and p.partnertype in (0,2) and u.username = ? ");
				if (categoryContentClassOnly) {
					sql.append(" and c.content_class_type_id = 2 ");
				}
				query = session.createSQLQuery( sql.toString());
				query.setString(0, userName);
			}
			// Both variants alias the same five columns, so one scalar mapping serves either one.
			// The types set here are the ones that parseContentClassPartnerList checks for with
			// parse.
			query.addScalar("pid", StandardBasicTypes.LONG);
			query.addScalar("pname", StandardBasicTypes.STRING);
			query.addScalar("cid", StandardBasicTypes.LONG);
			query.addScalar("cname", StandardBasicTypes.STRING);
			query.addScalar("ctype", StandardBasicTypes.INTEGER);
			results = query.list();
		} 
		catch (Exception ex) {
			String msg = "Unable to get content class partner map";
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
		return this.parseContentClassPartnerList(results);
	}
	
	@Override
	public Long getContentClassIdByName(String name) {
		if(null == name ) {
			return null;
		}
		// Matches case-sensitively and exactly, against cached classes only. If names repeat, the
		// first one met in the map's unspecified iteration order wins.
		for(ContentClass cc : contentClassCache.values()) {
			if(name.equals(cc.getName())) {
				return cc.getId();
			}
		}
		return null;
	}
	
	@Override
	public Long getDefaultContentClassId() {
		// Returns the first cached class flagged as default in iteration order, or null if none is
		// cached. If several classes are flagged, which one comes first is not fixed. The three
		// type lookups below follow the same rule for their types.
		for(ContentClass cc: contentClassCache.values()) {
			if(cc.isDefault()) {
				return cc.getId();
			}
		}
		return null;
	}
	
	@Override
	public Long getCategoryContentClassId() {
		for(ContentClass cc: contentClassCache.values()) {
			if(ContentClass.Type.Category.equals(cc.getType())) {
				return cc.getId();
			}
		}
		return null;
	}
	
	@Override
	public Long getOfferContentClassId() {
		for(ContentClass cc: contentClassCache.values()) {
			if(ContentClass.Type.Offer.equals(cc.getType())) {
				return cc.getId();
			}
		}
		return null;
	}
	
	@Override
	public Long getSeriesContentClassId() {
		for(ContentClass cc: contentClassCache.values()) {
			if(ContentClass.Type.Series.equals(cc.getType())) {
				return cc.getId();
			}
		}
		return null;
	}
	
	@Transactional
	public ContentClassPartner getMergedContentClassPartnerMetadataForIngest(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		ContentClass cc = getContentClassById(contentClassId);
		if (cc == null) {
			throw new ContentClassPersistenceException("Content class with id " + contentClassId + " doesn't exist.");
		}
		
		// The association is enforced, so an unassociated pair throws instead of producing a bare
		// partner. The class type is copied onto the partner before the merge.
		ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, true);
		if (ccp == null) {
			throw new ContentClassPersistenceException("Unable to get content class partner: partnerId = " + partnerId + ", contentClassId = " + contentClassId);
		}
		ccp.setContentClassType(cc.getType());
	
		ContentClassIngestMerger merger = new ContentClassIngestMerger();
		ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
		ccp.setMetadata(mergedMetadata);
		return ccp;
	}

	@Transactional
	public ContentClassPartner getMergedContentClassPartnerMetadataForView(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		ContentClass cc = getContentClassById(contentClassId);
		if (cc == null) {
			throw new ContentClassPersistenceException("Content class with id " + contentClassId + " doesn't exist.");
		}
		
		// The association is not enforced, so an unassociated pair is merged using a partner built
		// from its two ids alone, and ContentClassUIMerger does the combining.
		ContentClassPartner ccp = getContentClassPartner(contentClassId, partnerId, false);
		if (ccp == null) {
			throw new ContentClassPersistenceException("Unable to get content class partner: partnerId = " + partnerId + ", contentClassId = " + contentClassId);
		}
		ccp.setContentClassType(cc.getType());
	
		ContentClassUIMerger merger = new ContentClassUIMerger();
		ContentClassMetadata mergedMetadata = merger.mergeMetadata(cc, ccp);
		ccp.setMetadata(mergedMetadata);
		return ccp;
	}

	@Transactional
	public void deleteContentClassesById(Collection<Long> ids) throws ContentClassPersistenceException {
		if(ids == null || ids.isEmpty()) {
			return;
		}

		// Every delete runs before any sync, so a failure part-way throws before any cache entry
		// is removed or any notification is sent. The set makes a repeated id sync only once,
		// although its delete statement runs once for each occurrence.
		Set<Long> set = new HashSet<>();
		for (Long id : ids) {
			if(null == id) 
				continue;
			
			this.doDeleteContentClassById(id);
			set.add(id);
		}
		set.forEach(this::syncAfterDelete);
	}
	

	@Override
	@Transactional
	public void applyContentClassMetadataForIngest(Title title) throws ContentClassPersistenceException {
		if (title == null) {
			return;
		}
		
		Long contentClassId = title.getContentClassId();
		// An id of zero is treated like a missing id and fails with the same message.
		if (contentClassId == null || contentClassId == 0) {
			throw new ContentClassPersistenceException("Content Class ID is null");
		}

		String path = title.getAsset().getPath();
		// A title whose asset path is "Series", in any letter case, must use a class of type
		// Series. This check runs before the partner id is validated, and getAsset must not return
		// null here.
		if(null != path && "Series".equalsIgnoreCase(path)) {
			ContentClass cc = this.getContentClassById(contentClassId);
			if(null != cc && ContentClass.Type.Series != cc.getType()) {
				throw new ContentClassPersistenceException("Cannot create Series title with non-series Content Class");
			}
		}
		
		Long partnerId = title.getPartnerId();
		if (partnerId == null || partnerId == 0) {
			throw new ContentClassPersistenceException("Partner ID is null");
		}
		
		// Throws when the class and partner are not associated, so ingest fails before the builder
		// touches the title.
		ContentClassPartner ccp = getMergedContentClassPartnerMetadataForIngest(contentClassId, partnerId);
		ContentClassTitleBuilder builder = new ContentClassTitleBuilder();
		builder.applyMetadata(title, ccp);
	}
	
	@Transactional
	public void applyContentClassMetadataForView(Title title) throws ContentClassPersistenceException {
		if (title == null) {
			return;
		}
		
		Long contentClassId = title.getContentClassId();
		if (contentClassId == null || contentClassId == 0) {
			throw new ContentClassPersistenceException("Content Class ID is null");
		}
		
		Long partnerId = title.getPartnerId();
		if (partnerId == null || partnerId == 0) {
			throw new ContentClassPersistenceException("Partner ID is null");
		}
		
		ContentClassPartner ccp = getMergedContentClassPartnerMetadataForView(contentClassId, partnerId);
		// Unlike the ingest path, there is no Series check and the association is not enforced;
		// the builder is created with its flag set to true.
		ContentClassTitleBuilder builder = new ContentClassTitleBuilder(true);
		builder.applyMetadata(title, ccp);
	}

	public boolean contentClassNameExists(String name) throws ContentClassPersistenceException {
		if (null == name)
			return false;
		
		// Reads only the cache, with a case-sensitive exact match, so a class saved on another
		// node appears here only after this node's cache has been updated.
		for(ContentClass cc : contentClassCache.values()) {
			if (name.equals(cc.getName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if a content class is associated with any title.
	 * @param contentClassId
	 * @return true if a content class is associated with any title
	 * @throws ContentClassPersistenceException
	 */
	@Transactional
	public boolean contentClassAssociatedWithTitle(long contentClassId) throws ContentClassPersistenceException {
		// Counts titles in every status, unlike deleteContentClassPartner, which ignores status 5.
		String sql = "select count(*) as cnt from pmm_title where content_class_id = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.addScalar("cnt", StandardBasicTypes.INTEGER);
			Integer count = (Integer) query.uniqueResult();
			return count > 0;
		}
		catch (Exception ex) {
			logger.error("Unable to check if a content class is associated with titles", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}
	
	/**
	 * Returns true if a content class partner exists.
	 * @param contentClassId
	 * @param partnerId
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	@Transactional
	public boolean contentClassPartnerExists(long contentClassId, long partnerId) throws ContentClassPersistenceException {
		String sql = "select count(*) as cnt from pmm_content_class_partner where content_class_id = ? and partner_id = ?";
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setLong(0, contentClassId);
			query.setLong(1, partnerId);
			query.addScalar("cnt", StandardBasicTypes.INTEGER);
			// The count column is typed INTEGER, so parse yields the Integer, and count(*) returns
			// one row, so the value is present.
			Integer count = this.parse(query.uniqueResult(), Integer.class);
			return count > 0;
		}
		catch (Exception ex) {
			logger.error("Unable to check if a content class partner exists", ex);
			throw new ContentClassPersistenceException(ex);
		}
	}
	
	/**
	 * Returns a list of content class partners by content class id
	 * @param contentClassId
	 * @param isFetchMetadata
	 * @param isValidate - If true, only fetch content class partners that have xml metadata
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	@Transactional
	public List<ContentClassPartner> getContentClassPartnersByContentClassId(long contentClassId, boolean isFetchMetadata, boolean isValidate) throws ContentClassPersistenceException {
		// isValidate narrows either query to partners that have stored metadata.
		StringBuilder sql;
		if (isFetchMetadata) {
			sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid, ccp.data " + 
					" from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc " + 
					" where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ? ");
		}
		else {
			sql = new StringBuilder(" select cc.name as cname, p.id_ as pid, p.name as pname, p.providerid " + 
					" from pmm_content_class_partner ccp, pmm_partner p, pmm_content_class cc " + 
					" where ccp.content_class_id = cc.id and ccp.partner_id = p.id_ and ccp.content_class_id = ? ");
		}
		if (isValidate) {
			sql.append(" and ccp.data is not null ");
		}
		
		List<?> results = null;
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			SQLQuery query = session.createSQLQuery(sql.toString());
			// No scalar types are declared, so each column arrives in the driver's native type,
			// and the loop below reads the partner id on that basis.
			query.setLong(0, contentClassId);
			results = query.list();
		}
		catch (HibernateException e) {
			String msg = "Unable to get content class partners with contentClassId = " + contentClassId;
			logger.error(msg, e);
			throw new ContentClassPersistenceException(msg, e);			
		}
		
		if (results == null || results.isEmpty()) {
			return new ArrayList<ContentClassPartner>();
		}
		
		List<ContentClassPartner> partners = new ArrayList<ContentClassPartner>();
		results.forEach( result -> {
			Object[] fields = this.parse(result, Object[].class);
			// the query without metadata selects only four columns
			if(null == fields || fields.length < (isFetchMetadata ? 5 : 4)) {
				return;
			}
			ContentClassPartner ccp = new ContentClassPartner();
			ccp.setContentClassId(contentClassId);
			ccp.setContentClassName(this.parse(fields[0], String.class));
			// The partner id is set only when the driver returns it as a BigDecimal; for any other
			// type parse gives null and setPartnerId is skipped. The names and the provider id
			// likewise become null unless they come back as String.
			BigDecimal bd = this.parse(fields[1], BigDecimal.class);
			if (bd != null) { 
				ccp.setPartnerId(bd.longValue());
			}
			ccp.setPartnerName(this.parse(fields[2], String.class));
			ccp.setProviderId(this.parse(fields[3], String.class));

			if (isFetchMetadata) {
				// When metadata is fetched, the fifth column is the partner's stored XML. A null
				// or unparsable value leaves the partner with null metadata instead of failing the
				// whole list.
				ccp.setMetadata(fetchMetadata(this.parse(fields[4], String.class)));
			}
			partners.add(ccp);
		});
		return partners;
	}
	
	private ContentClassMetadata fetchMetadata(String xml) {
		if(null == xml ) {
			return null;
		}
		ContentClassMetadata metadata = null;
		// Unmarshalling errors are logged and swallowed, and null is returned. Each call builds
		// its own ContentClassJaxbService.
		try {
			metadata = (new ContentClassJaxbService()).unmarshalContentClassMetadata(xml);
		} catch (ContentClassPersistenceException e) {
			logger.error("Exception occurs when fetching metadata in ContentClassServiceHibernate#getContentClassPartnersByContentClassId", e);
		}
		return metadata;
	}
	
	/**
	 * Convert the ContentClass to XML
	 * @param cc
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public String marshalContentClass(ContentClass cc) throws ContentClassPersistenceException { 
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.marshalContentClass(cc, false);
	}
	
	/**
	 * Convert the XML to a ContentClass
	 * @param xml
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public ContentClass unmarshalContentClass(String xml) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.unmarshalContentClass(xml);
	}
	
	/**
	 * Convert the ContentClass with the partners to XML
	 * @param cc
	 * @param partners
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public String marshalContentClassWithPartners(ContentClass cc, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.marshalContentClassWithPartners(cc, partners, false);		
	}
	
	/**
	 * Convert the XML to a ContentClass with a list ContentClassPartners
	 * @param xml
	 * @param partners
	 * @return
	 * @throws ContentClassPersistenceException
	 */
	public ContentClass unmarshalContentClassWithPartners(String xml, List<ContentClassPartner> partners) throws ContentClassPersistenceException {
		ContentClassJaxbService service = new ContentClassJaxbService();
		return service.unmarshalContentClassWithPartners(xml, partners);		
	}
	
	/**
	 * Only active partners (isactive = 1) are matched.
	 */
	@Transactional
	public Long getPartnerIdByName(String name) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			// The name must match exactly and the partner must be active. The id column is typed
			// Long, so the cast below holds.
			String sql = "select id_ as id from pmm_partner where name = ? and isactive = 1";
			SQLQuery query = session.createSQLQuery(sql);
			query.addScalar("id", StandardBasicTypes.LONG);
			query.setString(0, name); 
			// uniqueResult gives null when no active partner has the name, and throws when more
			// than one does; that exception is wrapped with the name in the message.
			return (Long)query.uniqueResult();
		}
		catch (Exception ex) {
			String msg = "Unable to get partner id by name " + name;
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}
	
	@Transactional
	public boolean isCategoryPackage(long titleId) throws ContentClassPersistenceException {
		try {
			Session session = HibernateContext.getContext().getCurrentSession();
			String sql = "SELECT content_class_id FROM pmm_title WHERE id_ = " + titleId;
			SQLQuery query = session.createSQLQuery( sql );
			// With no scalar typing, the id comes back in the driver's native numeric type.
			// uniqueResult returns null both when no title has this id and when its content class
			// id is null, and both cases throw the no-record exception.
			Object result1 = query.uniqueResult();
			if (result1 == null) {
				throw new ContentClassPersistenceException("No record found for titleId " + titleId);
			}
			Long contentClassId1 = ((BigDecimal)result1).longValue();
			Long contentClassId2 = getCategoryContentClassId();
			// Compares against the category class found in the cache, so if the cache holds no
			// category class the answer is false. For a title with class 12 and a cached category
			// class 12, the result is true.
			return contentClassId2 != null && contentClassId1.longValue() == contentClassId2.longValue();
		}
		catch (ContentClassPersistenceException ccpe) { 
			logger.error(ERROR_MSG_DETERMINE_CATEGORY, ccpe);
			throw ccpe;
		}
		catch (Exception ex) {
			logger.error(ERROR_MSG_DETERMINE_CATEGORY, ex);
			throw new ContentClassPersistenceException(ERROR_MSG_DETERMINE_CATEGORY, ex);
		}
	}
	
	private void publishNoficiationToHazelcast(long id, boolean isDelete) {
		// An id of 0 publishes nothing, so a class without an assigned id never reaches other
		// nodes.
		if (0 == id) {
			return;
		}
		// The topic is looked up from the service registry by name on every call, and the message
		// carries the content class id and whether it was a delete.
		DistributedTopic<DistributedTitleMessage> topic = (DistributedTopic<DistributedTitleMessage>)ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
		DistributedTitleMessage msg = new ContentClassMessage(3, id, isDelete);
		topic.publish(msg);
	}

	@Override
	public void updateContentClassCache(long contentClassId, boolean isDelete) {
		// Removing first forces the following read to miss the cache and reload from the database.
		// If that reload fails, the error is logged, and the entry stays absent until a later read
		// caches it.
		contentClassCache.remove(contentClassId);
		if(!isDelete) {
			try {
				this.getContentClassById(contentClassId);
			} catch (ContentClassPersistenceException e) {
				logger.error("Exception occurs when getting content class by id: " + contentClassId, e);
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private <T> T parse (Object obj, Class<T> target) {
		if(null == obj) {
			return null;
		}
		if(this.canParse(obj, target)) {
			return (T)obj;
		}
		return null;
	}
	
	private boolean canParse(Object obj, Class<?> target) {
		boolean[] flagArray = this.getCheckResult(obj, target);
		for(boolean flag : flagArray) {
			if(flag) {
				return true;
			}
		}
		return false;
	}
	
	private boolean[] getCheckResult(Object obj, Class<?> target) {
		// The target is compared by identity, so at most one flag can be true. A target class
		// outside these eight makes parse return null for any object.
		boolean[] flags = {
				target == String.class && obj instanceof String,
				target ==Object[].class && obj instanceof Object[],
				target == BigDecimal.class && obj instanceof BigDecimal,				
				target == Long.class && obj instanceof Long,
				target == Integer.class && obj instanceof Integer,
				target == Boolean.class && obj instanceof Boolean,
				target == Date.class && obj instanceof Date,
				target == ContentClassEntity.class && obj instanceof ContentClassEntity
		};
		return flags;
	}
	
	private void doDeleteContentClassById(long id) throws ContentClassPersistenceException{
		try {
			// Deleting an id that has no row affects zero rows and throws nothing; the update
			// count is not read. The statement touches only pmm_content_class.
			HibernateContext.getContext().getCurrentSession()
				.createSQLQuery("delete from pmm_content_class where id = ?")
				.setLong(0, id)
				.executeUpdate();
		}
		catch (HibernateException ex) {
			String msg = "Unable to delete a content class with id = " + id;
			logger.error(msg, ex);
			throw new ContentClassPersistenceException(msg, ex);
		}
	}
	
	/**
	 * Called only after a delete statement has returned. The local entry is removed before the
	 * notification is published.
	 */
	private void syncAfterDelete(long id) {
		// remove it from cache	
		contentClassCache.remove(id);
		
		// send notification to other nodes in the cluster
		this.publishNoficiationToHazelcast(id, true);
	}
	

}
