/*
 * Manages partner records: it reads them through PartnerHDAO or native SQL on the current
 * Hibernate session, and writes and soft-deletes them. Reads are limited to partners linked to the
 * calling user, unless that user is a self-partner user, in which case nothing is filtered. Every
 * create or update, and every soft delete, first changes the database. It then refreshes the
 * shared "Container Cache" service and publishes a ContainerCacheMessage on TITLE_TOPIC so other
 * nodes stay in step. Provider-id lookups scan that cache instead of the database. Partner
 * hierarchy lives in affiliation codes, where a descendant's code begins with its ancestor's code,
 * so tree building, association and disassociation all work by code prefix.
 */
package com.sysavio.watchpoint.pmm.partner;

import com.ericsson.cms.scheduler.IScheduler;
import com.ericsson.cms.scheduler.entities.Job;
import com.ericsson.cms.search.PartnerSearchColumn;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.neptune.util.SecurityInfo;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.PMMMultiplePartnersFoundException;
import com.sysavio.watchpoint.pmm.core.PMMPartnerNotFoundException;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerProperty;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PartnerUser;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.partner.dao.PartnerHDAO;
import com.sysavio.watchpoint.pmm.partner.messages.DataOperationMessagesHelper;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.title.ContainerCacheMessage;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.ericsson.cms.neptune.cluster.service.impl.DistributedTopic;
import com.sysavio.watchpoint.pmm.util.ParterSearchCriteriaUtil;
import com.ericsson.cms.epgmgmt.rule.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.ericsson.cms.epgmgmt.rule.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.ericsson.cms.epgmgmt.rule.search.SearchCriteria;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

/**
 * Besides the partner operations it acts as a registry service: getServiceName, start and stop
 * cover the service lifecycle, and start and stop do nothing.
 */
public class PartnerManager implements IPartnerManagement 
{
    private static final long serialVersionUID = -4872778570643399528L;
    private static final Logger logger = Logger.getLogger(PartnerManager.class);
    
    /**
     * Name under which getContainerCacheService finds the cache in ServiceRegistry; the lookup
     * result is cast to ICacheService<IContainer>.
     */
    private static final String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    /**
     * Resolved once when the instance is built and used only by the parent-user copy and removal
     * helpers; getUserForPartnersDataSegmentation injects its own instance instead.
     */
    IPartnerUserManager pUserManager = ServiceRegistry.getDefault().lookup(IPartnerUserManager.class);
    /**
     * Ids of partners already placed in the tree being built by
     * getAllActivePartnersForCurrentUserWithChildren. It stays null until that method first runs,
     * and contains and addPartnerTreeChild need it to be set. Because it is shared instance state,
     * the building method is synchronized.
     */
    List<Long> processedPartnersIdList = null;
    
    /**
     * Used by deletePartner to refuse deletion while scheduler jobs reference the partner.
     */
    IScheduler scheduler = InjectionUtil.injectInstance("cms/Scheduler/local", IScheduler.class);
    /**
     * Used by countPlanners; countPitchSchedules looks the service up again on each call instead.
     */
    IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
    /**
     * Used by deletePartner to check and remove content-class links;
     * associatePartnerWithContentClasses injects its own local instance.
     */
    IContentClassService contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);

    
    @Transactional
    public List<Partner> getPartnersBySearchCriteriaForCurrentUser(SearchCriteria searchCriteria, PartnerType... types)
    {
        // Stays null if a non-Exception Throwable, such as an Error, reaches the second catch, so
        // callers can receive null. Every Exception is rethrown wrapped in a RuntimeException.
        List<Partner> partnerList = null;
        try
        {
            long t1 = System.currentTimeMillis();
            // A null user name means no per-user restriction is applied by the DAO.
            String userName = getUserForPartnersDataSegmentation();
            long t2 = System.currentTimeMillis();
            logger.debug("Time to get user for partner data segmentation:"+(t2-t1));

            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            // Flags in DAO order: not top-level only, no top-level fetch for matched children, no
            // partner subset, page limitation on.
            partnerList = partnerDAO.findActiveBySearchCriteria(userName, searchCriteria, false, false, null, true, types);
            long t3 = System.currentTimeMillis();
            logger.debug("Time to get partners from db:"+(t3-t2));
        }
        catch(Exception e)
        {
            throw new RuntimeException("Error while retrieving partners: ", e);
        } 
        catch (Throwable t) {
            logger.error("Error while searching for partners: ", t);
        }

        return partnerList;
    }
    
	/**
	 * Top-level partners only; also fetches the top-level parents of matching children, with page
	 * limitation on.
	 */
	@Transactional
	public List<Partner> getActiveTopPartnersForCurrentUser(SearchCriteria searchCriteria, PartnerType... types) {
		return getActivePartnersForCurrentUser(searchCriteria, true, true, null,
				true, types);
	}

	/**
	 * Top-level search restricted to searchPartners, without fetching parents of matched children
	 * and without page limitation.
	 */
	@Transactional
	public List<Partner> getActiveTopPartnersForCurrentUserInSpecificList(
			SearchCriteria searchCriteria, List<Partner> searchPartners,
			PartnerType... types) {
		return getActivePartnersForCurrentUser(searchCriteria, true, false,
				searchPartners, false, types);
	}

	/**
	 * Shared body for the top-level searches; the flags go straight to
	 * PartnerHDAO.findActiveBySearchCriteria in the same order. Error handling matches
	 * getPartnersBySearchCriteriaForCurrentUser: an Exception is wrapped, and any other Throwable
	 * is logged and leaves a null result.
	 */
	private List<Partner> getActivePartnersForCurrentUser(
			SearchCriteria searchCriteria, boolean isTopLevel,
			boolean fetchTopLevlForMatchedChildren,
			List<Partner> searchPartners, boolean pageLimitation,
			PartnerType... types) {
		List<Partner> partnerList = null;
		try {
			long t1 = System.currentTimeMillis();
			String userName = getUserForPartnersDataSegmentation();
			long t2 = System.currentTimeMillis();
			logger.debug("Time to get user for partner data segmentation:"
					+ (t2 - t1));

			Session session = HibernateContext.getContext()
					.getCurrentSession();
			PartnerHDAO partnerDAO = new PartnerHDAO(session);
			partnerList = partnerDAO.findActiveBySearchCriteria(userName,
					searchCriteria, isTopLevel,
					fetchTopLevlForMatchedChildren, searchPartners,
					pageLimitation, types);
			long t3 = System.currentTimeMillis();
			logger.debug("Time to get partners from db:" + (t3 - t2));
		} catch (Exception e) {
			throw new RuntimeException("Error while retrieving partners: ", e);
		} catch (Throwable t) {
			logger.error("Error while searching for partners: ", t);
		}

		return partnerList;

	}

        /**
         * Builds native SQL that selects the context ids of active partners visible to the caller,
         * optionally filtered by type. It then resolves each id through the container cache, not
         * through the database, and clears each partner's child list. The method relies on every
         * returned context id being present in the cache.
         */
        @Transactional
	private List<Partner> getPartnersBySearchCriteriaForCurrentUserWithChildren(PartnerType... types) {
		List<Long> partnerIdList = new ArrayList<Long>();
		List<Partner> partners = new ArrayList<Partner>();
		try {
			String userName = getUserForPartnersDataSegmentation();
			String queryStr = getActivePartnersContextIdQuery(userName);
			// Sorting on the first 10 characters and then on length puts a shorter code before
			// longer codes that share those characters. For example, "AAAAAAAAAA" sorts before
			// "AAAAAAAAAABBBB", so parents usually come ahead of their descendants.
			String orderClause = " order by substring(partner.AFFILIATION_CODE, 1, 10) asc, length(partner.AFFILIATION_CODE) asc";
                        String typeClause = "";
                        if (types != null && types.length != 0)
                        {
                            // Type ids are written into the SQL as literal integers. For two types
                            // with ids 1 and 3, the clause becomes " and partner.PARTNERTYPE IN (
                            // 1,3 )  ".
                            typeClause = String.format(" and partner.PARTNERTYPE IN ( %s )  ", StringUtils.collectionToCommaDelimitedString(getTypeIdList(types)));
                        }

                        
			queryStr += (typeClause + orderClause);
			Session session = getSession();
			SQLQuery sqlQuery = session.createSQLQuery(queryStr);
			// With a single scalar declared, list() returns the Long values directly rather than
			// Object arrays.
			sqlQuery.addScalar("contextid", StandardBasicTypes.LONG);

			// The :userName parameter exists in the SQL only when getActivePartnersContextIdQuery
			// added the user filter, which happens only for a non-null user.
			if (userName != null) {
				sqlQuery.setParameter("userName", userName);
			}
			partnerIdList = sqlQuery.list();
			for (Long contextId : partnerIdList) {
                            Partner partner = getPartnerByContextId(contextId);
                            // Clears the child list on the object the cache returned, so the tree
                            // built by the caller starts from empty lists.
                            partner.setChildPartnerList(null);
                            partners.add(partner);
			}

		} catch (Exception e) {
			throw new RuntimeException("Error while retrieving partners: ", e);
		} catch (Throwable t) {
			logger.error("Error while searching for partners: ", t);
		}

		return partners;
	}
                
	/**
	 * Counts top-level partners for the caller. An Exception is wrapped; a non-Exception Throwable
	 * is logged and 0 is returned.
	 */
	@Transactional
	public int getTopLevelPartnersCountBySearchCriteriaForCurrentUser(
			SearchCriteria searchCriteria, PartnerType... types) {

		int count = 0;
		try {
			String userName = getUserForPartnersDataSegmentation();
			Session session = HibernateContext.getContext()
					.getCurrentSession();
			PartnerHDAO partnerDAO = new PartnerHDAO(session);
			count = partnerDAO.findTopLevelCountActiveBySearchCriteria(userName,
					searchCriteria, types);
		} catch (Exception e) {
			throw new RuntimeException("Error while retrieving partners: ", e);
		} catch (Throwable t) {
			logger.error("Error while searching for partners: ", t);
		}

		return count;
	}
    
    
    /**
     * Null criteria and no types, so every active partner visible to the caller is returned.
     */
    @Transactional
    public List<Partner> getAllActivePartnersForCurrentUser() 
    {
        return getPartnersBySearchCriteriaForCurrentUser(null);
    }
    
    /**
     * Rebuilds the partner tree for SELF and SOURCE partners. First, each top-level partner gets
     * its descendants attached by code length. Next, partners not yet in the result are treated as
     * independent roots, and each gets its own descendants from that remaining set. A partner
     * already attached somewhere is not added again as a root. Synchronized because
     * processedPartnersIdList is reset and filled here.
     */
    @Transactional
    public synchronized List<Partner> getAllActivePartnersForCurrentUserWithChildren() 
    {
    	// A fresh list per call, so ids from an earlier build do not hide partners in this one.
    	processedPartnersIdList = new ArrayList<Long>();
        List<Partner> resultList = new ArrayList<Partner>();

        SearchCriteria criteria = new SearchCriteria();
        criteria.addParameter(new ValueParameter("isActive", SearchType.NUMERIC, 1));
        
        long t1 = System.currentTimeMillis();
        List<Partner> partnerList = getPartnersBySearchCriteriaForCurrentUserWithChildren(PartnerType.SELF, PartnerType.SOURCE);
        long t2 = System.currentTimeMillis();
        logger.debug("Time to get all partners from partnerHDAO:"+(t2-t1));

        
        // This step also clears every partner's child list before the top-level filter.
        List<Partner> topParentList = getAllTopParentList(partnerList);
        long t3 = System.currentTimeMillis();
        logger.debug("Time to process parent list form all partners:"+(t3-t2));

        
        if(!CollectionUtils.isEmpty(topParentList)) {
                for(Partner partner : topParentList) {
                    // Candidates are all descendants at any depth; addPartnerTreeChild then links
                    // only direct children and recurses for the deeper levels.
                    List<Partner> allChildren = getChildrenForPartner(partner, partnerList);
                    addPartnerTreeChild(allChildren, partner);
                }
                resultList.addAll(topParentList);
        }
        long t4 = System.currentTimeMillis();
        logger.debug("Time to build hierarchy of partners  step1:"+(t4-t3));

        // Every partner not already a result root, compared through Partner.equals. This set still
        // includes partners attached as descendants above, which the contains check below keeps
        // out of the roots.
        List<Partner> independentChildList = getIndependentChildren(partnerList, resultList);
        if(!CollectionUtils.isEmpty(independentChildList)) {
            for(Partner partner : independentChildList) {
                // Descendants are looked for only among the independent partners, not in the full
                // list.
                List<Partner> allChildren = getChildrenForPartner(partner, independentChildList);
                if(!CollectionUtils.isEmpty(allChildren)) {
                    addPartnerTreeChild(allChildren, partner);
                }
                // The check comes after the children are attached, so a root's descendants are
                // recorded before the loop reaches them. With the SQL ordering, a partner that
                // appears later and was attached under an earlier root is skipped.
                if(!contains(partner.getId())){
                    resultList.add(partner);
                    processedPartnersIdList.add(partner.getId());
                }
            }
        }
        long t5 = System.currentTimeMillis();
        logger.debug("Time to add independent children partners:"+(t5-t4));
        return resultList;
    }
    
    /**
     * Linear scan that unboxes each stored Long for the comparison. It needs
     * processedPartnersIdList to be non-null.
     */
    private boolean contains(long id){
        for(Long pId : processedPartnersIdList) {
            if(id == pId){
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns every partner whose code strictly extends the given partner's code, at any depth.
     * For parent "AB", "ABCD" matches; "AB" does not, because the lengths are equal, and "AC" does
     * not. A parent with a null code gets an empty list, and candidates with null codes are
     * skipped.
     */
    private List<Partner> getChildrenForPartner(Partner partner, List<Partner> independentChidList) {
        List<Partner> childList = new ArrayList<Partner>();
        String aCode = partner.getAffiliationCode();
        if(aCode == null){
            return childList;
        }

        for(Partner p : independentChidList) {
            if(p.getAffiliationCode() == null) {
                continue;
            }

            if(p.getAffiliationCode().startsWith(aCode) && p.getAffiliationCode().length() > aCode.length()) {
                childList.add(p);
            }
        }
        return childList;
    }
    
    /**
     * Uses List.contains, so membership depends on Partner.equals, and the cost grows with the
     * product of the two list sizes.
     */
    private List<Partner>getIndependentChildren(List<Partner> partnerList, List<Partner> resultList) {
        List<Partner> childList = new ArrayList<Partner>();
        
        for(Partner partner : partnerList) {
            if(resultList.contains(partner)) {
                continue;
            }
            childList.add(partner);
        }

        return childList;
    }
    
    /**
     * Clears the child lists of all partners, not only the top-level ones, so the rebuilt tree
     * does not append to leftover children. Returns a new list holding only those for which
     * isTopLevelPartner is true.
     */
    private List<Partner> getAllTopParentList(List<Partner> partnerList) {
        partnerList.forEach((p) -> {
            p.setChildPartnerList(null);
        });        

    	return partnerList.stream()
    						.filter(Partner::isTopLevelPartner)
    						.collect(Collectors.toList());
    }
    
    /**
     * Depth-first linking. A direct child's code starts with the parent's code and is exactly
     * MIN_AFFILIATION_CODE_LEN characters longer. Each linked child is recorded in
     * processedPartnersIdList and then searched for its own children in the same candidate list.
     * So for a parent code of length n, children of length n+L are linked here, and codes of
     * length n+2L are linked by the recursive call.
     */
    private void addPartnerTreeChild(List<Partner> childList, Partner p) {
        if(p.getAffiliationCode() == null || CollectionUtils.isEmpty(childList)) {
            return;
        }

    	int parentParentCodeLen = p.getAffiliationCode().length();
        for(Partner partner : childList) {
            String code = partner.getAffiliationCode();
            if( code == null) {
                continue;
            }

            if(!(code.startsWith(p.getAffiliationCode()) 
                    && code.length() == Partner.MIN_AFFILIATION_CODE_LEN+parentParentCodeLen)){
                continue;
            }

            // Skips partners already linked during this build, so each partner gets at most one
            // parent per build.
            if(contains(partner.getId())) {
                continue;
            }
            
            p.addChildPartnerList(partner);
            processedPartnersIdList.add(partner.getId());
            addPartnerTreeChild(childList, partner);
        }
    }

    /**
     * Builds lightweight Partner objects from native SQL rows rather than loading entities. Only
     * id, name, type, active flag, lookup key, notes and provider id are set. The same user-based
     * visibility rule as the other current-user reads applies.
     */
    @Override
    @Transactional
    public List<Partner> getAllActivePartnerDTOsForCurrentUser()
    {
        List<Partner> partners = new ArrayList<Partner>();
        String userName = getUserForPartnersDataSegmentation();
        String queryStr = getActivePartnersQuery(userName);
        Session session = getSession();
        SQLQuery sqlQuery = session.createSQLQuery(queryStr);
        // The order of these scalars sets the column indexes 0 to 6 read below; scalars without a
        // type rely on Hibernate's own detection.
        sqlQuery.addScalar("id_", StandardBasicTypes.LONG)
        	.addScalar("name")
           	.addScalar("partnerTypeName")
	        .addScalar("isactive", StandardBasicTypes.BOOLEAN)
	        .addScalar("lookupkey")
			.addScalar("notes")
			.addScalar("providerid");
        	
        if (userName != null) {
            sqlQuery.setParameter("userName", userName);
        }
        @SuppressWarnings("unchecked")
		List<Object[]> resultsList = sqlQuery.list();
        
        for (Object[] resultRow: resultsList) {
        	Partner partner = new Partner((Long) resultRow[0]);

        	String partnerName = (String) resultRow[1];
        	String partnerTypeName = (String) resultRow[2];
        	Boolean isActive = (Boolean) resultRow[3];
        	String lookupKey = (String) resultRow[4];
        	String notes = (String) resultRow[5];
        	String providerId = (String) resultRow[6];
        	
	        // Requires the type name column to match a PartnerType constant name exactly;
	        // otherwise valueOf throws IllegalArgumentException.
	        PartnerType partnerType = PartnerType.valueOf(partnerTypeName);
	
	        partner.setName(partnerName);
	        partner.setType(partnerType);
	        partner.setIsActive(isActive);
	        // A null lookup key becomes an empty string, and other keys are trimmed of surrounding
	        // whitespace.
	        lookupKey = lookupKey != null ? lookupKey.trim() : "";
	        partner.setLookupKey(lookupKey);
	        partner.setNotes(notes);
	        partner.setProviderId(providerId);
	        partners.add(partner);
        }
        
        return partners;
    }
    
    /**
     * Protected so a subclass can supply a different session source for the DTO query.
     */
    protected Session getSession()
    {
        return HibernateContext.getContext().getCurrentSession();
    }
        
    /**
     * Active partners joined to their type row. When a user name is given, the results are limited
     * to partners linked to that user in PMM_PARTNER_USERS through the :userName named parameter,
     * which the caller must then bind.
     */
    protected String getActivePartnersQuery(String userName)
    {
        String queryStr = 
           "select partner.id_, partner.name, partnerType.name as partnerTypeName, "
				+ "partner.isactive, partner.lookupkey, "
				+ "partner.notes, partner.providerid from pmm_partner partner, pmm_partnertype partnerType"
				+ " where partner.isactive = 1 and partner.partnertype = partnerType.id_ ";

        if (userName != null) {
        	queryStr += 
               "and partner.id_ IN \t" +
               "        (SELECT partnerUser.PARTNER_ID from PMM_PARTNER_USERS partnerUser \t" +
               "        WHERE partnerUser.USERNAME = :userName) ";
        }

        return queryStr;
    }

       /**
        * Same filter as getActivePartnersQuery but selects only contextid. The type clause and
        * ordering are appended by the caller, so this text must stay free of an order by.
        */
       protected String getActivePartnersContextIdQuery(String userName)
    {
        String queryStr = 
           "select partner.contextid from pmm_partner partner, pmm_partnertype partnerType"
				+ " where partner.isactive = 1 and partner.partnertype = partnerType.id_ ";

        if (userName != null) {
        	queryStr += 
               "and partner.id_ IN \t" +
               "        (SELECT partnerUser.PARTNER_ID from PMM_PARTNER_USERS partnerUser \t" +
               "        WHERE partnerUser.USERNAME = :userName) ";
        }

        return queryStr;
    }

    /**
     * Returns the caller principal's name, or null when that user is a self-partner user. Null
     * tells every query builder and DAO call to skip the per-user filter. The manager is injected
     * again on each call.
     */
    private String getUserForPartnersDataSegmentation()
    {
        IPartnerUserManager partnerUserManager = InjectionUtil.injectInstance("cms/PartnerUserManager/local", IPartnerUserManager.class);
        String userName = SecurityInfo.getCallerPrincipal().getName();
        if (partnerUserManager.isSelfPartnerUser(userName)) {
            userName = null;
        }

        return userName;
    }
    
    /**
     * Forces the partner active and persists it. It then links non-DISTRIBUTION partners to the
     * four standard content classes. Any failure is wrapped before the cache is touched, so a
     * failed create is neither cached nor broadcast.
     */
    @Transactional
    public Partner createPartner(Partner partner) 
    {
        partner.setIsActive(true);
        
        try
        {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            partnerDAO.create(partner);
            // DISTRIBUTION partners get no content-class links.
            if (partner.getType() != PartnerType.DISTRIBUTION) {
                // Associate the partner with the default content classes
                associatePartnerWithContentClasses(partner);
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException("Error while creating a partner: ", e);
        }
        // The cache is keyed by container context id. Operation 0 is used for add and update
        // messages, and deletePartner uses 1 for removal.
        ICacheService<IContainer> containerCache = getContainerCacheService();
        containerCache.add(partner.getContainerContextId(), partner);
        postToOtherNodes(0, partner.getContainerContextId(), partner);
        
        return partner;
    }
    
    /**
     * Saves links to the default, category, series and offer content classes, in that order. It
     * runs after partnerDAO.create, so partner.getId() is available. deletePartner removes exactly
     * these four kinds of link before deactivating.
     */
    private void associatePartnerWithContentClasses(Partner partner) throws ContentClassPersistenceException
    {
        IContentClassService contentClassService = InjectionUtil.injectInstance("cms/ContentClassService/local", IContentClassService.class);        

        // Default CC
        Long defaultContentClassId = contentClassService.getDefaultContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(defaultContentClassId, partner.getId()));
        
        // Category CC
        Long categoryContentClassId = contentClassService.getCategoryContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(categoryContentClassId, partner.getId()));
        
        // Series CC
        Long seriesContentClassId = contentClassService.getSeriesContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(seriesContentClassId, partner.getId()));
        
        // Offer CC
        Long offerContentClassId = contentClassService.getOfferContentClassId();
        contentClassService.saveContentClassPartner(new ContentClassPartner(offerContentClassId, partner.getId()));
    }
    
    @Transactional
    public Partner createPartnerCopy(Partner copiedPartner, long originalPartnerId) {

        throw new RuntimeException("Method not implemented.");
    }
    
    /**
     * Looks the partner up by id, then queries its descendants by affiliation code. Errors,
     * including a missing partner, come back as a RuntimeException from
     * findAllChildPartners(long).
     */
    @Transactional
    public boolean hasChildPartners(long partnerId) {

    	List<Partner> childPartners = findAllChildPartners(partnerId);
        return !CollectionUtils.isEmpty(childPartners);
    }
    
    /**
     * Soft delete with guards checked in order: scheduler jobs, active planners or pitch
     * schedules, titles, and non-standard content classes. Each failed guard throws
     * DataOperationException carrying its message key. If the guards pass, the partner is marked
     * inactive and non-tenant. A failing DAO update is logged and returns false with the cache
     * untouched. Success removes the partner from the local cache and broadcasts operation 1.
     */
    @Transactional
    public synchronized boolean deletePartner(long partnerId) throws DataOperationException
    {    	
        // partnerId must identify an existing partner; getPartner returns null otherwise.
        Partner partner = getPartner(partnerId);
        long contextId = partner.getContainerContextId();
        
       	List<Job> lsJobs;
        // For SELF partners, any job associated with the SELF entity type blocks deletion,
        // whatever its id; other types check only jobs tied to this partner's type and id.
        if(PartnerType.SELF.equals(partner.getType()))
        	lsJobs = scheduler.getJobsByAssociatedEntityType(PartnerType.SELF.name());
        else
        	lsJobs = scheduler.getJobsByAssociatedEntity(partner.getType().name(), partnerId);
        
        if (!CollectionUtils.isEmpty(lsJobs)) {
        	String  message = DataOperationMessagesHelper.getMessage("Partner.exception.jobs.associated",partnerId);
        	logger.error(message);
        	throw new DataOperationException(message,"Partner.exception.jobs.associated");
        	
        }

    	// SELF partners skip the schedule check because the count stays 0.
    	int schedulesCount = 0;
        
        PartnerType partnerType = partner.getType();
        // SOURCE partners are checked for active planners by partner id; DISTRIBUTION partners are
        // checked for active pitch schedules by context id.
        if (partnerType == PartnerType.SOURCE) {
        	schedulesCount = countPlanners(partnerId);
        } else if (partnerType == PartnerType.DISTRIBUTION) {
        	schedulesCount = countPitchSchedules(contextId);
        }
        
        if (schedulesCount > 0) {
        	String  message = DataOperationMessagesHelper.getMessage("Partner.exception.schedule.associated",partnerId);
        	logger.error(message);
        	throw new DataOperationException(message,"Partner.exception.schedule.associated");
        }

        if (anyTitleAssociatedWithPartner(partnerId)) {
         	String message = DataOperationMessagesHelper.getMessage("Partner.exception.titles.associated",partnerId);
        	logger.error(message);
        	throw new DataOperationException(message,"Partner.exception.titles.associated");
        }
        
        //Check if any content class is associated with this Partner
        try
        {
        	Collection<ContentClass> contentClasses = contentClassService.getPartnerContentClassesWithoutMetadata(partnerId);
        	
        	if (contentClasses != null )
        	{
	        	for(ContentClass cc: contentClasses)
	        	{
	        		// Links to default, category, series or offer classes are deleted as they are
	        		// met. Any other class throws, but the deletions for earlier entries in the
	        		// loop have already been issued by then.
	        		if( cc.isDefault() || 
	        			cc.getType() == ContentClass.Type.Category ||
	        			cc.getType() == ContentClass.Type.Series   ||
	        			cc.getType() == ContentClass.Type.Offer
	        		)
	        		{
		        		//Delete the association if it is any of the default type
			            contentClassService.deleteContentClassPartner(new ContentClassPartner(cc.getId(), partnerId));
	        		}        		
	        		else
	        		{
	                	String  message = DataOperationMessagesHelper.getMessage("Partner.exception.contentclass.associated",partnerId);
	                	logger.error(message);
	                	throw new DataOperationException(message,"Partner.exception.contentclass.associated");
	        		}

	        	}
        	}
        }
        catch(ContentClassPersistenceException e)
        {
        	// A ContentClassPersistenceException from the check or the unlinking becomes a
        	// DataOperationException with the dissociating key; the original is logged.
        	String  message = DataOperationMessagesHelper.getMessage("Partner.exception.contentclass.dissociating",partnerId);
        	logger.error(message, e);
        	throw new DataOperationException(message,"Partner.exception.contentclass.dissociating");
        }
        
        try
        {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            // Deletion only deactivates the row and clears the tenant flag; the record itself
            // stays.
            partner.setIsActive(false);
            partner.setIsTenant(false);
            partnerDAO.update(partner);
            
        }
        catch(Exception e)
        {
            logger.error("Error while deleting partner (id: "+partnerId+"): ", e);
            
            return false;
        }
        
        ICacheService<IContainer> containerCache = getContainerCacheService();
        // Uses the context id read before the update; the broadcast carries the updated partner
        // object.
        containerCache.remove(contextId);
        postToOtherNodes(1, partner.getContainerContextId(), partner);

        
        return true;
    }
    
    /**
     * True if at least one title whose status id is not 5 references the partner. setMaxResults(1)
     * keeps uniqueResult from seeing more than one row.
     */
    private boolean anyTitleAssociatedWithPartner(long partnerId) {
    	String sql = "select id_ from pmm_title where titlestatusid <> 5 and partner_id = ?";
        Session session = HibernateContext.getContext().getCurrentSession();
        SQLQuery query = session.createSQLQuery(sql);
        // Binds the positional ? parameter at index 0.
        query.setLong(0, partnerId);
        query.addScalar("id_", StandardBasicTypes.LONG);
        query.setMaxResults(1);
    	
    	return query.uniqueResult() != null;
	}

	/**
	 * Counts active DistributionSchedule rows for the partner's context id, using entity alias
	 * "d". The search service is looked up on each call.
	 */
	@Transactional
	public int countPitchSchedules(Long contextId) {
    	SearchCriteria criteria = new SearchCriteria();
    	Entity e = new Entity("pitch", DistributionSchedule.class, "d");
    	e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
    	e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
    	criteria.addParameter(e);
    	
        IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
        return searchService.count(criteria);
	}
        
	/**
	 * Counts active Planner rows whose sourcePartnerID equals the partner id, using entity alias
	 * "p".
	 */
	private int countPlanners(long partnerId) {
    	SearchCriteria criteria = new SearchCriteria();
    	Entity e = new Entity("planner", Planner.class, "p");
    	e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
    	e.addParameter(new ValueParameter("sourcePartnerID", SearchType.NUMERIC, partnerId));
    	criteria.addParameter(e);
		return searchService.count(criteria);
	}
	
    /**
     * Returns null when Hibernate's ObjectNotFoundException is raised by the DAO; any other
     * exception is wrapped in a RuntimeException.
     */
    @Override
    @Transactional
    public Partner getPartner(long partnerId) 
    {
        try
        {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            return partnerDAO.findByKey(partnerId);        	
        }
        catch(ObjectNotFoundException e) {
        	return null;
        }
        catch(Exception e)
        {
            throw new RuntimeException("Error while getting a partner: ", e);
        }
    }
    
    /**
     * Reads only the container cache, never the database. The cast fails with ClassCastException
     * if the key holds a non-partner container.
     */
    @Override
    @Transactional
    public Partner getPartnerByContextId(long contextId) {
        return (Partner) getContainerCacheService().get(contextId);
    }
    
    /**
     * Thin DAO wrapper; whatever the DAO returns for a name is passed through, and exceptions are
     * wrapped.
     */
    @Transactional
    public Partner getPartnerByName(String name) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);

            return partnerDAO.findByName(name);
        }
        catch(Exception e) {
            throw new RuntimeException("Error while getting a partner: ", e);
        }
    }
    
    @Transactional
    public Partner getPartnerByProviderId(String providerId) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            
            return partnerDAO.findByProviderId(providerId);
        }
        catch(Exception e) {
            throw new RuntimeException("Error while getting a partner: ", e);
        }
    }
    
    @Transactional
    public Partner getPartnerByLookupKey(String lookupKey) {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            
            return partnerDAO.findByLookupKey(lookupKey);
        }
        catch(Exception e) {
            throw new RuntimeException("Error while getting a partner: ", e);
        }
    }
    
    
    /**
     * Resolves the partner's affiliation code and delegates to the code-based search. A missing
     * partner causes an exception here, which is wrapped like any DAO failure.
     */
    @Transactional
    public List<Partner> findAllChildPartners(long id) {
    	
    	try {	    		
    		String affiliationCode = getPartner(id).getAffiliationCode();
    		return findAllChildPartners(affiliationCode);
    	
    	}
    	catch(Exception e) {
    		throw new RuntimeException("Error while getting child partners: ", e);
    	}	
    }
    
    /**
     * Delegates the level-limited descendant query to the DAO, wrapping any failure.
     */
    @Transactional
    public List<Partner> findPartnersWithChildPartnersLevel(String affilidationCode, int level) {
    	try {	    		
    		Session session = HibernateContext.getContext().getCurrentSession();
    		PartnerHDAO partnerDAO = new PartnerHDAO(session);
    		return partnerDAO.findPartnersWithChildPartnersLevel(affilidationCode, level);
    	
    	}
    	catch(Exception e) {
    		throw new RuntimeException("Error while getting child partners: ", e);
    	}	
    }

    
    
    /**
     * Passes the code to the DAO unchanged, including null, unlike findDirectChildPartners.
     */
    @Override
    @Transactional
    public List<Partner> findAllChildPartners(String affiliationCode) 
    {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            
            return partnerDAO.findAllChildPartners(affiliationCode);
        }
        catch(Exception e) {
            throw new RuntimeException("Error while getting child partners: ", e);
        }
    }
    
    @Transactional
    public List<Partner> findDirectChildPartners(String affiliationCode) 
    {
        // A partner without an affiliation code can have no coded children, so an empty list is
        // returned without querying.
        if (affiliationCode == null) {
            return new ArrayList<Partner>();
        }
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            
            return partnerDAO.findDirectChildPartners(affiliationCode);
        }
        catch(Exception e) {
            throw new RuntimeException("Error while getting child partners: ", e);
        }
    }
        
    /**
     * All active partners, with no per-user restriction.
     */
    @Override
    @Transactional
    public List<Partner> getAllActivePartners() {
        try {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);
            
            return partnerDAO.findByActive(true);
        }
        catch(Exception e) {
            throw new RuntimeException("Error while retrieving partners: ", e);
        }
    }
 
    /**
     * Synchronized write: the DAO update comes first, then the local cache refresh and the
     * operation-0 broadcast. The association methods call it for every partner whose code they
     * change.
     */
    @Transactional
    public synchronized Partner updatePartner(Partner partner) 
    {
        try
        {
            Session session = HibernateContext.getContext().getCurrentSession();
            PartnerHDAO partnerDAO = new PartnerHDAO(session);

            partnerDAO.update(partner);
        }
        catch(Exception e)
        {
            throw new RuntimeException("Error while updating a partner: ", e);
        }
        ICacheService<IContainer> containerCache = getContainerCacheService();
        containerCache.add(partner.getContainerContextId(), partner);
        postToOtherNodes(0, partner.getContainerContextId(), partner);
        
        return partner;
    }

    /**
     * Updates only the fields that copy transfers. The stored partner is loaded and detached with
     * evict, so the edits are made on a detached object. It is then handed back through update,
     * and the cache and other nodes get the stored object, not the argument.
     */
    @Transactional
	public void updateServicePartner(Partner partner) {
		Partner p;
		try {
			Session session = HibernateContext.getContext()
					.getCurrentSession();
			PartnerHDAO partnerDAO = new PartnerHDAO(session);

			p = partnerDAO.findByKey(partner.getId());
			session.evict(p);
			copy(p, partner);
			partnerDAO.update(p);

		} catch (Exception e) {
			throw new RuntimeException("Error while updating a partner: ", e);
		}
		ICacheService<IContainer> containerCache = getContainerCacheService();
		containerCache.add(p.getContainerContextId(), p);
        postToOtherNodes(0, p.getContainerContextId(), p);
        
	}
    
    /**
     * Always copies the provider id and lookup key. The contact and properties change only when
     * the stored partner already has a contact. With an incoming contact, the names and email are
     * copied and the properties are merged, or set when the stored list is null. Without an
     * incoming contact, the names and email are cleared and updateProperties(null) is applied to
     * an existing list.
     */
    private void copy(Partner to, Partner from) {
        to.setProviderId(from.getProviderId());
    	to.setLookupKey(from.getLookupKey());

    	PartnerContact updatedContact = from.getContact();
    	PartnerContact existingContact = to.getContact();
    	List<ContainerProperty> existingPropList = to.getProperties(); 
    	
    	if( existingContact != null )
    	{
    		if( updatedContact != null )
    		{
    			existingContact.setFirstName(updatedContact.getFirstName());
    			existingContact.setLastName(updatedContact.getLastName());
    			existingContact.setEmail(updatedContact.getEmail());
    			
    			if (existingPropList != null) {
	    			to.updateProperties(from.getProperties());
    			} else {
    				to.setProperties(from.getProperties());
    			}
     		}
    		else
    		{
    			existingContact.setFirstName(null);
    			existingContact.setLastName(null);
    			existingContact.setEmail(null);
    			if (existingPropList != null) {
	    			to.updateProperties(null);
    			}
    		}
    	}
    }
   
    /**
     * SOURCE partners only, using the configured provider-id case sensitivity.
     */
    @Override
    public Partner getSourcePartner(String providerId) throws PMMException 
    {
        return getPartnerOfType(providerId, PartnerType.SOURCE);
    }

    
    /**
     * SOURCE or SELF partners, using the configured case sensitivity.
     */
    @Override
    public Partner getSourceOrSelfPartner(String providerId) throws PMMException {
        return getPartnerOfType(providerId, PartnerType.SOURCE, PartnerType.SELF);
    }
    
    /**
     * This is the overloaded method with an extra argument with values defined in the enum PartnerType.
     * This method is used internally hiding the internal implementation for partner category (DISTRIBUTION, SELF and SOURCE).
     * In effect the implementation changes with respect to categories available to the given partnerType parameter.
     * 
     * @param providerId
     * 			The provider id for Partner
     * @param allowedTypes
     * 			The list of allowed partnerTypes to search.
     * @return
     * 			The single Partner that is found.
     * @throws PMMException
     * 			If no Partner or more than one Partner is found.
     */
    private Partner getPartnerOfType(String providerId, PartnerType...allowedTypes) throws PMMException {

		// Reads the case-sensitivity setting on each call, so a configuration change applies to
		// the next lookup.
		boolean isProviderIdCaseSensitive = TitleUtil.isProviderIdCaseSensitive();
		return getPartnerOfType(providerId, isProviderIdCaseSensitive, allowedTypes);
	}
    
    /**
     * Scans every cache entry, so the cost grows with the cache size. It skips non-partner
     * containers, blank provider ids, ids that TitleUtil.compareProviderId rejects, and types
     * outside allowedTypes. Exactly one match must remain.
     */
    private Partner getPartnerOfType(String providerId, boolean isCaseSensitive, PartnerType...allowedTypes) throws PMMException {
		
		long start = System.currentTimeMillis();
		List<Partner> resultList = new ArrayList<Partner>();
		boolean isProviderIdCaseSensitive = isCaseSensitive;
		ICacheService<IContainer> containerCache = getContainerCacheService();	
		for(Serializable key :containerCache.getKeys()) {
			IContainer container = containerCache.get(key);
			if (container.getContainerType() == ContainerType.PARTNER) {
				Partner partner = (Partner) container;
				if (org.apache.commons.lang.StringUtils.isBlank(partner.getProviderId())
						|| !TitleUtil.compareProviderId(partner.getProviderId(), providerId, isProviderIdCaseSensitive)
						|| !isPartnerTypeInArray(allowedTypes, partner)) {
					continue;
				}
				resultList.add(partner);
				                }
			}
		logger.debug("Time taken to getPartnerOfType - " + "time: " + (System.currentTimeMillis() - start));

		// No match throws PMMPartnerNotFoundException. More than one throws
		// PMMMultiplePartnersFoundException; for example, two SOURCE partners with ids "abc" and
		// "ABC" both match "Abc" when compareProviderId ignores case.
		if (resultList.isEmpty())
			throw new PMMPartnerNotFoundException("Cannot find a Partner for providerId : " + providerId);
		else if (resultList.size() > 1)
			throw new PMMMultiplePartnersFoundException("Multiple Partners are found for providerId : " + providerId);			

			return resultList.get(0);
		}
       
    
    /**
	 * This method checks whether more than one source or self Partner shares a provider id (case insensitive)
	 * @return with true/false
	 */
    public boolean isPartnersDuplicatedInNameCaseInsensitive()
    {
        ICacheService<IContainer> containerCache = getContainerCacheService();    
        for(Serializable key :containerCache.getKeys())
        {
            IContainer container = containerCache.get(key);
            if (container.getContainerType() == ContainerType.PARTNER &&
                !org.apache.commons.lang.StringUtils.isBlank(((Partner)container).getProviderId()))
            {
                String providerId = ((Partner)container).getProviderId();

                try
                {
                    // The false argument forces a case-insensitive comparison whatever the
                    // configured setting.
                    getPartnerOfType(providerId, false, PartnerType.SOURCE, PartnerType.SELF);
                }
                catch (PMMMultiplePartnersFoundException pmme)
                {
                    return true;
                }
                catch (PMMException e) 
                {
                } 
            }
        }
        return false;
    }
	
    /**
     * This method checks whether the given providerId matches with existing partners, using the
     * provider id case sensitivity setting from TitleUtil.
     * @param providerId
     * partner provider id to be checked for duplication
     * @param partnerId 
     * partner id
     * @return returns with error message if partner with given provider id matches with that of other partner
     */
    public String checkDuplicateProviderIdPartner(String providerId, Long partnerId)
    {
        boolean isDuplicated = false;
        Partner partnerFound = null;
        boolean isProviderIdCaseSensitive = TitleUtil.isProviderIdCaseSensitive();
        
        try
        {
            partnerFound = getPartnerOfType(providerId, isProviderIdCaseSensitive, PartnerType.SOURCE, PartnerType.SELF);
        }
        catch (PMMMultiplePartnersFoundException pmme)
        {
            isDuplicated = true;
        }
        catch (PMMException e)
        {
        }    
        if (partnerFound != null)
        {     
            if (partnerId == null || !partnerId.equals(partnerFound.getId()))
            {
                isDuplicated = true;
            }
        }
        if (!isDuplicated)
        {
            return "";
        }
        else
        {
            String msg = "Partner with the same Provider ID%salready exists.";
            // Case-sensitive gives "Partner with the same Provider ID already exists."; otherwise
            // the result is "Partner with the same Provider ID which is case-insensitive already
            // exists."
            return (isProviderIdCaseSensitive ? String.format(msg, " ") : String.format(msg, " which is case-insensitive "));
        }
    }

    /**
     * A null array or null partner gives false, and so does an empty array, since no type can
     * match.
     */
    private boolean isPartnerTypeInArray (PartnerType[] typesArray, Partner partner)
    {
        if ((typesArray == null) || (partner == null))
        {
            return false;
        }
        
        return (Arrays.asList(typesArray).contains(partner.getType()));
    }
    
    @Transactional
    public int getTotalActivePartnerCountForCurrentUser(PartnerType... types)
    {
    	// Counts by loading the full current-user list and taking its size.
    	return getPartnersBySearchCriteriaForCurrentUser(null, types).size();
    }
    
    @Transactional
    public boolean isPartnerActive(long partnerId) {

        Session session = HibernateContext.getContext().getCurrentSession();

        // uniqueResult returns null when no row matches, which is turned into a RuntimeException
        // here; more than one row makes Hibernate throw instead.
        Query query = session.getNamedQuery("Partner.GetIsActive");
        query.setParameter("partnerID", partnerId);
        Boolean result = (Boolean)query.uniqueResult();
        if(result == null) {
            throw new RuntimeException("No partner exists for id: "+partnerId);
        }

        return result;
    }
    
    @Transactional
    public boolean isPartnerTenant(long partnerId) {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query =  session.getNamedQuery("Partner.GetIsTenant");
        query.setParameter("partnerID", partnerId);

        // Only the first row is used. No row throws, and a row with a null tenant flag counts as
        // not a tenant.
        List<Boolean> res = query.list();

        if (res.isEmpty())
        	throw new RuntimeException("No partner exists for id: " + partnerId);

        if (res.get(0) == null)
        	return false;

        return res.get(0).booleanValue();
    }
    
    @Transactional
    public int getNumberOfTenants() {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("Partner.GetTenantCount");

        // The named query's Long count is narrowed to int; a null result throws.
        Long result = (Long)query.uniqueResult();
        if(result == null) {
            throw new RuntimeException("Failed to get total number of tenants ");
        }

        return result.intValue();
    }
    
    /**
     * Retrieve a PartnerThumbnail object from the database with the given Partner ID.
     * 
     * @param partnerID     ID of the Partner to retrieve thumbnail for
     * @return PartnerThumbnail object
     */
    @Transactional
    public PartnerThumbnail getPartnerThumbnail(long partnerID) {
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("PartnerThumbnail.GetByPartnerID");
        query.setParameter("partnerID", partnerID);

        PartnerThumbnail result = (PartnerThumbnail)query.uniqueResult();

        // A missing thumbnail throws instead of returning null.
        if(result == null) {
            String msg = "Cannot get PartnerThumbnail, no active partner exists with id: " + partnerID;
            throw new RuntimeException(msg);
        }

        return result;
    }
    
    /**
     * Get partner thumbnails for the given list of partner ids.
     * 
     * @param partnerIds the ids of partners to return images for
     * @return List of PartnerThumbnails, empty if no ids are given
     */
    @Transactional
    public Collection<PartnerThumbnail> getPartnerThumbnails(Collection<Long> partnerIds) {
    	// Null or empty ids return a new empty list, so the query is not run and setParameterList
    	// never receives an empty collection.
    	if (CollectionUtils.isEmpty(partnerIds)){
    		return new ArrayList<PartnerThumbnail>();
    	}
    	
        Session session = HibernateContext.getContext().getCurrentSession();
        Query query = session.getNamedQuery("PartnerThumbnail.GetByPartnerIDs");
        query.setParameterList("partnerIDs", partnerIds);

        @SuppressWarnings("unchecked")
		Collection<PartnerThumbnail> result = query.list(); 
        
    	return result;
    }
    
    /**
     * Updates the data in the database for an existing PartnerThumbnail.
     * 
     * @param thumbnail PartnerThumbnail object to update
     */
    @Transactional
    public PartnerThumbnail updatePartnerThumbnail(PartnerThumbnail thumbnail) {
        Session session = HibernateContext.getContext().getCurrentSession();
        
        // The partner must exist, since getPartner returns null for an unknown id.
        Partner partner = getPartner(thumbnail.getPartnerId());
        
        // Only active, non-DISTRIBUTION partners may have their thumbnail changed.
        if(!partner.getIsActive()) {
        	throw new RuntimeException("Cannot update the thumbnail for an inactive partner.");
        }
        
        if(PartnerType.DISTRIBUTION.equals(partner.getType())) {
        	throw new RuntimeException("Cannot update the thumbnail for a distribution partner.");
        }
        
        // merge returns the managed instance, which is what the caller gets back; the argument
        // object itself stays detached.
        return (PartnerThumbnail)session.merge(thumbnail);
    }
    
    /**
     * Looks the cache up by name on each call; the cast to ICacheService<IContainer> is unchecked.
     */
    private ICacheService<IContainer> getContainerCacheService() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        return (ICacheService<IContainer>)registry.lookup(CONTAINER_CACHE_SERVICE_NAME);
    }
    /*
     * Post the operation to the other nodes
     */
    @SuppressWarnings("unchecked")
	private void postToOtherNodes(int operation, long contextId, IContainer container) {
        // Publishes to the cluster topic registered as "TITLE_TOPIC". The operation is 0 for add
        // or update and 1 for removal as used in this class, and the message carries the context
        // id and the container object.
        DistributedTopic<DistributedTitleMessage> topic = (DistributedTopic<DistributedTitleMessage>)ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
        DistributedTitleMessage msg = new ContainerCacheMessage(4, operation, contextId, container);
        topic.publish(msg);
    }
    
    @Override
    public String getServiceName() {
            
            // Returns the simple name of the runtime class, so a subclass reports its own name.
            return this.getClass().getSimpleName();
    }
    
    @Override
    public void start() {
            // This service does not do anything at start time
    }
    
    @Override
    public void stop() {
            // This service does not do anything at stop time
    }

    /**
     * Resolves the parent from the cache by its context-id string. For each child id, it removes
     * the parent's users through pUserManager, strips the parent's code prefix from the child and
     * its descendants, and saves the child. A null array does nothing; a non-numeric id string
     * makes Long.valueOf throw NumberFormatException.
     */
    @Transactional
	public void disassociateChildrenPartners(String[] childPartnersIds,
			String pContextId) {
		Partner parent = getPartnerByContextId(Long.valueOf(pContextId));
		if (childPartnersIds != null) {

			for (int i = 0; i < childPartnersIds.length; i++) {
				String childId = childPartnersIds[i];
				Partner childPartner = getPartner(Long.valueOf(childId)) ;
				// For each user linked to the parent's context id, calls deleteUserForChildrenOnly
				// with that user's id.
				removerParentUserFromChildren(parent, childPartner);
				removeParentAffiliationCode(childPartner, parent.getAffiliationCode());
				updatePartner(childPartner);
			}
		}

	}
    
    /**
     * Drops the first parentAffiliationCode.length() characters from the partner and from every
     * descendant. For example, with parent "P", child "PC" becomes "C" and grandchild "PCG"
     * becomes "CG". It cuts by length without checking the prefix, so a code shorter than the
     * parent's makes substring throw.
     */
    private void removeParentAffiliationCode(Partner partner, String parentAffiliationCode) {
    	String affiliationCode = partner.getAffiliationCode();
    	// The descendant search uses the partner's code before it is shortened; descendants are
    	// saved here, while the partner itself is saved by the caller.
    	List<Partner> allOtherChildren = findAllChildPartners(partner.getAffiliationCode());
    	
    	if(!CollectionUtils.isEmpty(allOtherChildren)) {
    		
	    	for(Partner otherChild : allOtherChildren) {
	    		String otherChildACode = otherChild.getAffiliationCode();
	    		otherChild.setAffiliationCode(otherChildACode.substring(parentAffiliationCode.length()));
	    		updatePartner(otherChild);
	    	}
    	}

    	partner.setAffiliationCode(affiliationCode.substring(parentAffiliationCode.length()));
    	
    }

    /**
     * Basic name search over top-level SOURCE and SELF partners visible to the caller, without
     * page limitation.
     */
    @Transactional
    public List<Partner> searchTopLevelPartnersByName(String partnerName) {
        PartnerType[] seachTypes = { PartnerType.SOURCE, PartnerType.SELF };
        SearchCriteria searchCriteria = new SearchCriteria();
    	  ParterSearchCriteriaUtil.addBasicSearch(searchCriteria, PartnerSearchColumn.NAME, partnerName);

        return getActivePartnersForCurrentUser(searchCriteria, true, false, null, false, seachTypes);
    }
    
    @Transactional
	public void associateChildrenPartners(String[] selectedPartners,
			String pContextId) {

		// For each selected id, the parent gets a code if it lacks one. The child and its
		// descendants then get the parent's code as a prefix, the parent's users are copied to the
		// child, and the child is saved.
		if (selectedPartners != null) {
			for (int i = 0; i < selectedPartners.length; i++) {
				String childId = selectedPartners[i];
				
				// Re-read from the cache on each pass. After the first pass stores the coded
				// parent through updatePartner, later passes see the code and skip creating it.
				Partner parent = getPartnerByContextId(Long.valueOf(pContextId));
				if(StringUtils.isEmpty(parent.getAffiliationCode())) {
					//Create affiliation code for Parent if it does not already exist.
					parent.setAffiliationCode(parent.createAffiliationCode());
					updatePartner(parent);
				}
				
				Partner childPartner = getPartner(Long.valueOf(childId)) ;
				addParentAffiliationCode(childPartner, parent.getAffiliationCode());
				addParentUserToChildren(parent, childPartner);
				updatePartner(childPartner);
			}
		}

	}
    
    /**
     * Passes each PartnerUser returned for the parent's context id to pUserManager.create
     * unchanged; an empty or null list does nothing.
     */
    public void addParentUserToChildren(Partner parent, Partner childPartner){
    	List<PartnerUser> existingParentUserList = pUserManager.getAllUsersAssociatedWithPartner(parent.getContainerContextId());
    	if(!CollectionUtils.isEmpty(existingParentUserList)) {
    		for(PartnerUser existingUser : existingParentUserList) {
    			  pUserManager.create(existingUser);
			}
    	}
    }
    
   private  void removerParentUserFromChildren(Partner parent, Partner childPartner){
    	List<PartnerUser> existingParentUserList = pUserManager.getAllUsersAssociatedWithPartner(parent.getContainerContextId());
    	if(!CollectionUtils.isEmpty(existingParentUserList)) {
    		for(PartnerUser existingUser : existingParentUserList) {
    			  pUserManager.deleteUserForChildrenOnly(existingUser.getId());
			}
    	}
    }
    
    
    /**
     * For a child with a code, the child and each of its descendants get the parent's code
     * prepended. For example, with parent "P", child "C" becomes "PC" and grandchild "CG" becomes
     * "PCG". Descendants are saved here, while the child is saved by the caller.
     */
    private void addParentAffiliationCode(Partner childPartner, String parentAffiliationCode) {
    	
    	if(childPartner.getAffiliationCode() != null) {
        	String childAffiCode = childPartner.getAffiliationCode();
        	// Rejects linking a partner to itself, where the codes are equal, and any child whose
        	// code already contains the parent's code anywhere, not only at the start.
        	if(childAffiCode.equals(parentAffiliationCode)){
        		throw new IllegalArgumentException("Cannot assosiate itself to child Partner.");
        	}
        	if(childAffiCode.contains(parentAffiliationCode)) {
        		throw new IllegalArgumentException("Child Partner has already addded in the Partner.");
        	}
    		childPartner.setAffiliationCode(parentAffiliationCode + childAffiCode);
	    	// Looks descendants up with the child's original code, which is still unprefixed in
	    	// the database at this point.
	    	List<Partner> allOtherChildren = findAllChildPartners(childAffiCode);
    		if(allOtherChildren  != null && !allOtherChildren.isEmpty()) {
    			
		    	for(Partner otherChild : allOtherChildren) {
		    		otherChild.setAffiliationCode(parentAffiliationCode + otherChild.getAffiliationCode());
		    		updatePartner(otherChild);
		    	}
	    	}
    	}
    	else {
    		// A child without a code gets a newly created one behind the parent's prefix; no
    		// descendant search runs for it.
    		childPartner.setAffiliationCode(parentAffiliationCode + childPartner.createAffiliationCode());
    	}
    }
    
    /**
     * Maps each type to its integer id in argument order, for the literal IN list in the native
     * SQL.
     */
    private List<Integer> getTypeIdList(PartnerType... types)
    {
        List<Integer> typeIds = new ArrayList<Integer>();
        for (PartnerType type : types)
        {
            typeIds.add(type.getTypeId());
        }

        return typeIds;
    }
}
