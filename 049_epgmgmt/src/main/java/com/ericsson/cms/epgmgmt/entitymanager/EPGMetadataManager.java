/*
 * Reads and writes EPG format plugin records, compression records and plugin property records
 * through a JPA entity manager, mostly with named queries. Every lookup of a single activated
 * format goes through getActivatedEpgFormatDetailbyName, which fixes the state and takes the
 * plugin type from the caller, a task, or the fixed ETV publisher choice. Single-row queries are
 * handed to EntityQueryTemplate.executeQueryWithSingleResult, while list queries return the JPA
 * result list directly. createOrUpdate keys stored formats on their jar file name, reading the
 * stored row before merging the incoming one.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Compression;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;

public class EPGMetadataManager implements IEPGMetadataManager {

	/**
	 * Bound as the jar-name parameter in getEpgFormatDetailsbyNameTypeJar; it holds the same text
	 * as JAR_NAME below.
	 */
	public static final String     JARNAME    = "JARNAME";
	
    private static Logger logger = LoggerFactory.getLogger(EPGMetadataManager.class);
    
    public static final String ETV_FORMAT = "ETV";
    
    /**
     * Parameter names for the named EpgFormat queries; each must match a name the named query
     * declares, since JPA rejects setParameter for an unknown name with IllegalArgumentException.
     */
    private static final String NAME = "NAME";
    private static final String STATE = "STATE";
    private static final String TYPE = "TYPE";
    private static final String JAR_NAME = "JARNAME";
    
    
	/**
	 * Transaction-scoped context: entities returned here are detached once the surrounding
	 * transaction ends, so later edits to them are only stored through updateEpgFormatById or
	 * createOrUpdate.
	 */
	@PersistenceContext(unitName = "epgmanagerjpaunit", type=PersistenceContextType.TRANSACTION)
	private EntityManager entityManager;

	
	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public List<EpgFormat> getAllEpgFormatDetails() {
		logger.debug("getAllEpgFormatDetails() - start");

		Query query = entityManager.createNamedQuery("EpgFormat.findAll");
		List<EpgFormat> returnList = (List<EpgFormat>)query.getResultList();
		
		logger.debug("getAllEpgFormatDetails() - end");
		return returnList;
	}
        
       
    @Override
    @Transactional
    public EpgFormat getActivatedEpgFormatDetailbyName(String formatName, EPGPluginTypeEnum type) {
    	
    	// A null or empty name returns null without querying, so a task with no format name yields
    	// null rather than a query error.
    	if (StringUtils.isEmpty(formatName)) {
    		return null;
    	}
    	
        logger.debug("getEpgFormatDetailsbyName(String) - start");

        Query query = entityManager.createNamedQuery("EpgFormat.byNameAndState");
        query.setParameter(NAME, formatName);
        // 2 is the activated state
        query.setParameter(STATE, 2);
        // A null type is bound as a null parameter; whether that matches any row depends on the
        // named query.
        query.setParameter(TYPE, (type!=null ? type.toString():null));
        
        EpgFormat returnEpgFormat = (EpgFormat)EntityQueryTemplate.executeQueryWithSingleResult(query);
        logger.debug("getEpgFormatDetailsbyName(String) - end");
        return returnEpgFormat;
    }
    
    @Override
    @Transactional
    public EpgFormat getActivatedETVPublisherEpgFormat() {
    	// Same activated-state lookup, fixed to the ETV format name and the Publisher plugin type.
    	return getActivatedEpgFormatDetailbyName(ETV_FORMAT, EPGPluginTypeEnum.Publisher);
    }

    @Override
    @Transactional
    public EpgFormat getEpgFormatDetailbyId(String id) {
        logger.debug("getEpgFormatDetailsbyId(long) - start");

        // Lookup by String primary key; JPA find returns null when no row has this id.
        EpgFormat returnEpgFormat = entityManager.find(EpgFormat.class, id);
        logger.debug("getEpgFormatDetailsbyId(long) - end");
        return returnEpgFormat;
    }

    @Override
    @Transactional
    public void removeById(String id) {
        EpgFormat format = entityManager.find(EpgFormat.class, id);
        // An unknown id is a no-op rather than an error.
        if(format != null) {
            entityManager.remove(format);
        }
    }

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    public List<EpgFormat> getEpgFormatDetailsbyNameType(String formatName, String type) {
        Query query = entityManager.createNamedQuery("EpgFormat.byPluginNameType");
        query.setParameter(NAME, formatName);
        query.setParameter(TYPE, type);
        return (List<EpgFormat>) query.getResultList();
    }
    
    @Override
    @Transactional
    public EpgFormat getEpgFormatByPluginFileName(String fileName) {
        logger.debug("getEpgFormatDetailsbyName(String) - start");

        Query query = entityManager.createNamedQuery("EpgFormat.byPluginFileName");
        query.setParameter(JAR_NAME, fileName);
        
        EpgFormat returnEpgFormat = (EpgFormat)EntityQueryTemplate.executeQueryWithSingleResult(query);
        logger.debug("getEpgFormatDetailsbyName(String) - end");
        return returnEpgFormat;
    }
	    
	@Transactional
	@SuppressWarnings("unchecked")
	public List<Compression> getAllCompressionDetails() {
		logger.debug("getAllCompressionDetails() - start");

		Query query = entityManager.createNamedQuery("Compression.findAll");
		List<Compression> returnList = (List<Compression>)query.getResultList();
		
		logger.debug("getAllCompressionDetails() - end");
		return returnList;
	}
    
    @Override
    @Transactional
    public void createOrUpdate(EpgFormat epgFormat) {
    	// The stored row for this jar name is read before the merge, and the merged copy's id is
    	// what gets compared. Example: stored row A and incoming object B share jar x.jar, so
    	// merge stores B and A is removed; if the incoming object is A itself, merge updates A and
    	// nothing is removed.
    	EpgFormat format = getEpgFormatByPluginFileName(epgFormat.getJarName());
    	epgFormat = entityManager.merge(epgFormat);  	
    	//If exists an epgFormat to be removed and it's not the created one, delete it to avoid unique constrain exception
    	if (format != null && !format.getId().equals(epgFormat.getId())) {
    		entityManager.remove(format);
    	}
    }
    
	@Transactional
	public void createEpgFormat(EpgFormat epgFormat) {
		logger.debug("createEpgFormat(EpgFormat) - start");
		// Unlike createOrUpdate, persist does no jar-name check and expects a new entity.
		entityManager.persist(epgFormat);
		logger.debug("createEpgFormat(EpgFormat) - end");
		}

	@Transactional
	public EpgFormat getEpgFormatDetailsbyNameTypeJar(String formatName,
															String type, String jarName) {
		logger.debug("getEpgFormatDetailsbyNameTypeJar(String, String, String) - start");
	
		Query query = entityManager.createNamedQuery("EpgFormat.byPluginNameTypeJar");
		query.setParameter(NAME, formatName);
		query.setParameter(TYPE, type);
		query.setParameter(JARNAME, jarName);
		
		EpgFormat returnEpgFormat = (EpgFormat)EntityQueryTemplate.executeQueryWithSingleResult(query);
		logger.debug("getEpgFormatDetailsbyName(String,String,String) - end");
		return returnEpgFormat;
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public List<EpgFormat> getAllProvidersEpgFormats() {
		logger.debug("getAllProvidersEpgFormats() - start");

		// The provider, publisher and enhancer lists differ only in the type string bound here,
		// which is the enum's toString and must match the stored type column.
		Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
		query.setParameter(TYPE, EPGPluginTypeEnum.Provider.toString());
		List<EpgFormat> returnList = (List<EpgFormat>) query.getResultList();
		
		logger.debug("getAllProvidersEpgFormats() - end");
		return returnList;		
	}

	@Override
	@Transactional
	@SuppressWarnings("unchecked")
	public List<EpgFormat> getAllPublishersEpgFormats() {
		logger.debug("getAllPublishersEpgFormats() - start");

		Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
		query.setParameter(TYPE, EPGPluginTypeEnum.Publisher.toString());
		List<EpgFormat> returnList = (List<EpgFormat>) query.getResultList();
		
		logger.debug("getAllPublishersEpgFormats() - end");
		return returnList;		
	}
	@Transactional
	@SuppressWarnings("unchecked")
	public List<EpgFormat> getAllEnhancersEpgFormats() {
		logger.debug("getAllPublishersEpgFormats() - start");

		Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
		query.setParameter(TYPE, EPGPluginTypeEnum.Enhancer.toString());
		List<EpgFormat> returnList = (List<EpgFormat>) query.getResultList();
		
		logger.debug("getAllPublishersEpgFormats() - end");
		return returnList;		
	}

	@Override
	@Transactional
	public void updateEpgFormatById(EpgFormat format) {
		// merge copies the given object's state onto the row with its id, and inserts it when no
		// such row exists.
		entityManager.merge(format);
	}

	@Override
	@Transactional
	public EpgFormat getEpgFormat(Task task) {
		// The task type is mapped to a plugin type first, so the same format name resolves per
		// plugin type.
		EPGPluginTypeEnum pluginType = EPGPluginTypeEnum.getPluginType(task.getType());
        return getActivatedEpgFormatDetailbyName(task.getFormatName(), pluginType);
	}
	
	@Override
	@Transactional
	public EpgFormat getEnhancerFormat(Task task) {
		// Tasks that are not enhancers are rejected before any query runs.
		if (!task.isEnhancer()) {
			throw new UnsupportedOperationException();
		}
		String enhancerFormatName = task.getEnhancerFormatName();
		logger.debug("ME-task enhancerFormatName: {}", enhancerFormatName);
        return getActivatedEpgFormatDetailbyName(enhancerFormatName, EPGPluginTypeEnum.Enhancer);
	}
	
	public PluginPropertyEntity getPluginPropertyEntity(String propertyId) {
		// Not marked @Transactional, so it runs inside whatever transaction the caller has open.
		return entityManager.find(PluginPropertyEntity.class, propertyId);
	}
}
