/*
 * Reads and writes EPG format plugin records, plus compression and plugin-property records,
 * through a JPA EntityManager bound to the "epgmanagerjpaunit" unit with a transaction-scoped
 * persistence context. Most lookups run named queries and bind them through the NAME, STATE, TYPE
 * and JARNAME parameter constants. Single-row lookups hand the query to EntityQueryTemplate. The
 * activated lookups filter on state 2, and both the ETV publisher lookup and the task-based lookup
 * funnel into getActivatedEpgFormatDetailbyName. createOrUpdate chains the jar-name lookup, a
 * merge and a remove, so a differently-identified record found under the incoming jar name is
 * deleted once the new one is saved.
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

/**
 * This bean contains methods manages the EPG formats entities.
 */
public class EPGMetadataManager implements IEPGMetadataManager {

    private static Logger logger                                       = LoggerFactory.getLogger(EPGMetadataManager.class);
    /**
     * Public format name used by getActivatedETVPublisherEpgFormat to find the ETV publisher
     * plugin.
     */
    public static final String ETV_FORMAT = "ETV";
    
    /**
     * These strings must match the named parameters declared in the queries they bind, or
     * setParameter fails.
     */
    private static final String NAME = "NAME";
    private static final String STATE = "STATE";
    private static final String TYPE = "TYPE";
    private static final String JAR_NAME= "JARNAME";

    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager        entityManager;

    @Override
    @Transactional
    public List<EpgFormat> getAllEpgFormatDetails() {
        logger.debug("getAllEpgFormatDetails() - start");
        final Query query = entityManager.createNamedQuery("EpgFormat.findAll");
        // getResultList returns a raw List, which is assigned unchecked to the typed list.
        final List<EpgFormat> returnList = query.getResultList();
        logger.debug("getAllEpgFormatDetails() - end");

        return returnList;
    }


    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.IEPGMetadataManager#getActivatedEpgFormatDetailbyName(java.lang.String, com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum)
     */
    @Override
    @Transactional
    public EpgFormat getActivatedEpgFormatDetailbyName(final String formatName, EPGPluginTypeEnum type) {
        // StringUtils.isEmpty is true for both null and "", so either one returns null without
        // querying.
        if (StringUtils.isEmpty(formatName)) {
            return null;
        }
        logger.debug("getEpgFormatDetailsbyName(String) - start");
        final Query query = entityManager.createNamedQuery("EpgFormat.byNameAndState");
        query.setParameter(NAME, formatName);
        // state 2 is the activated state
        query.setParameter(STATE, Integer.valueOf(2));
        // A null type is bound as a null parameter rather than rejected; otherwise the enum's
        // toString text is what the query compares.
        query.setParameter(TYPE, ((type!=null) ? type.toString() : null));
        final EpgFormat returnEpgFormat = EntityQueryTemplate.executeQueryWithSingleResult(query);
        logger.debug("getEpgFormatDetailsbyName(String) - end");

        return returnEpgFormat;
    }
    
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.IEPGMetadataManager#getActivatedETVPublisherEpgFormat()
     */
    @Override
    public  EpgFormat getActivatedETVPublisherEpgFormat(){
    	// Traced: this resolves to name "ETV", type Publisher and state 2 through the general
    	// activated lookup.
    	return getActivatedEpgFormatDetailbyName(ETV_FORMAT, EPGPluginTypeEnum.Publisher);
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.IEPGMetadataManager#getEpgFormatDetailbyId(java.lang.String)
     */
    @Override
    @Transactional
    public EpgFormat getEpgFormatDetailbyId(String id) {
        logger.debug("getEpgFormatDetailsbyId(long) - start");
        // JPA find returns null when no row has this id.
        final EpgFormat returnEpgFormat = entityManager.find(EpgFormat.class, id);
        logger.debug("getEpgFormatDetailsbyId(long) - end");
        return returnEpgFormat;
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.IEPGMetadataManager#removeById(java.lang.String)
     */
    @Override
    @Transactional
    public void removeById(String id) {
        // remove needs a managed instance, so the row is loaded first; an unknown id makes the
        // call a no-op.
        EpgFormat format = entityManager.find(EpgFormat.class, id);
        if (format != null) {
            entityManager.remove(format);
        }
    }

    @Transactional
    public List<EpgFormat> getEpgFormatDetailsbyNameType(final String formatName, final String type) {
        // Unlike the single-result lookups, this returns every row that matches the name and type.
        final Query query = entityManager.createNamedQuery("EpgFormat.byPluginNameType");
        query.setParameter(NAME, formatName);
        query.setParameter(TYPE, type);
        final List<EpgFormat> returnEpgFormat = query.getResultList();
        return returnEpgFormat;
    }

    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.IEPGMetadataManager#getEpgFormatByPluginFileName(java.lang.String)
     */
    @Override
    @Transactional
    public EpgFormat getEpgFormatByPluginFileName(final String fileName) {
        logger.debug("getEpgFormatDetailsbyName(String) - start");
        final Query query = entityManager.createNamedQuery("EpgFormat.byPluginFileName");
        // The parameter is the plugin's jar file name, and the result is used by createOrUpdate to
        // detect an existing record for the same jar.
        query.setParameter(JAR_NAME, fileName);
        final EpgFormat returnEpgFormat = EntityQueryTemplate.executeQueryWithSingleResult(query);
        logger.debug("getEpgFormatDetailsbyName(String) - end");

        return returnEpgFormat;
    }
    
    @Transactional
    public List<Compression> getAllCompressionDetails() {
        logger.debug("getAllCompressionDetails() - start");
        final Query query = entityManager.createNamedQuery("Compression.findAll");
        final List<Compression> returnList = query.getResultList();
        logger.debug("getAllCompressionDetails() - end");
        return returnList;
    }
    
    /* (non-Javadoc)
     * @see com.ericsson.cms.epgmgmt.service.IEPGMetadataManager#createOrUpdate(com.ericsson.cms.epgmgmt.entity.EpgFormat)
     */
    @Override
    @Transactional
    public void createOrUpdate(EpgFormat epgFormat) {
        //like insert and update
        EpgFormat conflict = getEpgFormatByPluginFileName(epgFormat.getJarName());
        // The lookup runs before the merge, so conflict reflects the stored state before this
        // write. merge returns the managed copy, whose id is then compared. Example: stored id A
        // with jar x.jar, incoming id B with x.jar, gives B saved and A removed; if the incoming
        // id is A, the record is updated and nothing is removed.
        epgFormat = entityManager.merge(epgFormat);
        if (conflict != null && !conflict.getId().equals(epgFormat.getId())) {
            //epgFormat is later one
            entityManager.remove(conflict);
        }
    }
    
    @Transactional
    public void createEpgFormat(EpgFormat epgFormat) {
        logger.debug("createEpgFormat(EpgFormat) - start");
        // Unlike createOrUpdate, persist runs no jar-name check and expects an entity not yet
        // stored.
        entityManager.persist(epgFormat);
        logger.debug("createEpgFormat(EpgFormat) - end");
    }

    @Transactional
    public EpgFormat getEpgFormatDetailsbyNameTypeJar(
            final String formatName, final String type, final String jarName) {
        logger.debug("getEpgFormatDetailsbyNameTypeJar(String, String, String) - start");
        // All three of name, type and jar name must match for the single result.
        final Query query = entityManager.createNamedQuery("EpgFormat.byPluginNameTypeJar");
        query.setParameter(NAME, formatName);
        query.setParameter(TYPE, type);
        query.setParameter(JAR_NAME, jarName);
        final EpgFormat returnEpgFormat = EntityQueryTemplate
                .executeQueryWithSingleResult(query);
        logger.debug("getEpgFormatDetailsbyName(String,String,String) - end");
        return returnEpgFormat;
    }

    @Override
    @Transactional
    public List<EpgFormat> getAllProvidersEpgFormats() {
        logger.debug("getAllProvidersEpgFormats() - start");
        final Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
        // The plugin type is compared by its enum text, and the same named query serves the
        // publisher list below with a different value.
        query.setParameter(TYPE, EPGPluginTypeEnum.Provider.toString());
        final List<EpgFormat> returnList = query.getResultList();
        logger.debug("getAllProvidersEpgFormats() - end");

        return returnList;
    }

    @Override
    @Transactional
    public List<EpgFormat> getAllPublishersEpgFormats() {
        logger.debug("getAllPublishersEpgFormats() - start");
        final Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
        query.setParameter(TYPE, EPGPluginTypeEnum.Publisher.toString());
        final List<EpgFormat> returnList = query.getResultList();
        logger.debug("getAllPublishersEpgFormats() - end");

        return returnList;
    }


    @Override
    @Transactional
    public void updateEpgFormatById(EpgFormat format){
    	 // merge copies the detached state onto a managed instance; that instance is discarded, so
    	 // the caller's object stays detached.
    	 entityManager.merge(format);
    }


	@Override
	@Transactional
	public EpgFormat getEpgFormat(Task task) {
		// The task's type string is mapped to the plugin enum, then paired with the task's format
		// name. An empty format name therefore yields null.
		EPGPluginTypeEnum pluginType = EPGPluginTypeEnum.getPluginType(task.getType());
        return getActivatedEpgFormatDetailbyName(task.getFormatName(), pluginType);
	}


	public PluginPropertyEntity getPluginPropertyEntity(String propertyId) {
		// Runs without @Transactional; find returns null when no property has this id.
		return entityManager.find(PluginPropertyEntity.class, propertyId);
	}
}
