package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Compression;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.PluginPropertyEntity;
import com.ericsson.cms.epgmgmt.entity.Task;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.entity.enumeration.TaskTypeEnum;
import com.ericsson.cms.epgmgmt.plugin.EPGPluginManager;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.annotation.Transactional;

/**
 * Manager class for all the entities associated with MetaData of EPG XML.
 * 
 * 
 */
public class EPGMetadataManager implements IEPGMetadataManager {

    /**
     * Parameter names used by the EpgFormat named queries must match these constants exactly.
     */
    private static Log logger = LogFactory.getLog(EPGMetadataManager.class);
    private static final String NAME = "NAME";
    private static final String TYPE = "TYPE";
    private static final String JAR_NAME = "JARNAME";
    
    @PersistenceContext(unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION)
    private EntityManager entityManager;

    /**
     * Gets the EPGFormat details stored in database found in the named query <code>EpgFormat.findAll
     * </code>
     * 
     * @return Returns the list of EPGFormat.
     */
    @Override
    @Transactional
    public List<EpgFormat> getAllEpgFormatDetails() {
        logger.debug("getAllEpgFormatDetails() - start");

        Query query = entityManager.createNamedQuery("EpgFormat.findAll");
        List<EpgFormat> returnList = query.getResultList();
        logger.debug("getAllEpgFormatDetails() - end");
        return returnList;
    }

    /**
     * Gets the EPGFormat details stored in database found in the named query <code>EpgFormat.byName
     * </code> and based on the given formatName. If no result found then returns null and logs
     * error; if more than one result found then returns the first one.
     * 
     * @param formatName
     *            the name of the EPGFormat
     * @return Returns the matched EPGFormat else null.
     */
    @Transactional
    public EpgFormat getEpgFormatDetailsbyName(String formatName) {
        logger.debug("getEpgFormatDetailsbyName(String) - start");
        EpgFormat returnEpgFormat = null;

        Query query = entityManager.createNamedQuery("EpgFormat.byName");
        try {
            query.setParameter(NAME, formatName);
            returnEpgFormat = (EpgFormat) query.getSingleResult();
            logger.debug("getEpgFormatDetailsbyName(String) - end");
            return returnEpgFormat;
        } catch (NoResultException nrEx) {
            logger.error("Error found while retrieving EPGFormat Details", nrEx);
            return returnEpgFormat;
        } catch(NonUniqueResultException nqrEx){
            // On a duplicate name the query is run again as a list and the first row is returned;
            // which row comes first depends on the named query's ordering.
            @SuppressWarnings("unchecked")
            List<EpgFormat> returnList = query.getResultList();
            return returnList.get(0);
        }
    }

    /**
     * This method gets the EPGFormat details stored in database for a particular EPG Format as
     * mentioned by its id. If no Format found then returns null.
     * 
     * @param id
     *            The id of the EPGFormat.
     * @return returnEpgFormat as the matched EPGFormat details.
     */
    @Override
    @Transactional
    public EpgFormat getEpgFormatDetailsbyId(String id) {
        logger.debug("getEpgFormatDetailsbyId(long) - start");
        // The primary key is given as a String; find returns null when nothing matches.
        EpgFormat returnEpgFormat = entityManager.find(EpgFormat.class, id);
        logger.debug("getEpgFormatDetailsbyId(long) - end");
        return returnEpgFormat;
    }

    /**
     * Gets the EPGFormat details stored in database found in the named query <code>EpgFormat.
     * byPluginNameType</code> for the given plugin name and type.
     * 
     * @param formatName
     *            the name of the plugin as the input key for searching
     * @param type
     *            the type of plugin as the input key for searching
     * @return returnEpgFormat as the List of EPGFormat details as retrieved based on the input
     */
    @Transactional
    public List<EpgFormat> getEpgFormatDetailsbyNameType(String formatName, String type) {
        List<EpgFormat> returnEpgFormat = null;

        Query query = entityManager.createNamedQuery("EpgFormat.byPluginNameType");
        query.setParameter(NAME, formatName);
        query.setParameter(TYPE, type);

        returnEpgFormat = query.getResultList();
        logger.debug("getEpgFormatDetailsbyName(String) - end");
        return returnEpgFormat;
    }

    /**
     * Gets the EPGFormat associated with the given plugin jar file name, or null if none.
     */
    @Transactional
    public EpgFormat getEpgFormatByPluginFileName(String fileName) {
        EpgFormat returnEpgFormat = null;
        try {
            Query query = entityManager.createNamedQuery("EpgFormat.byPluginFileName");
            query.setParameter(JAR_NAME, fileName);
            returnEpgFormat = (EpgFormat) query.getSingleResult();
            logger.debug("getEpgFormatDetailsbyName(String) - end");
            return returnEpgFormat;
        } catch (NoResultException nrEx) {
            return returnEpgFormat;
        }
    }

    /**
     * Gets the Compression details stored in database as returned from the named query
     * <code>Compression.findAll </code>
     * 
     * @return the list of Compression
     */
    @Transactional
    public List<Compression> getAllCompressionDetails() {
        logger.debug("getAllCompressionDetails() - start");

        Query query = entityManager.createNamedQuery("Compression.findAll");
        List<Compression> returnList = query.getResultList();
        logger.debug("getAllCompressionDetails() - end");
        return returnList;
    }

    /**
     * Creates or updates the given {@link EpgFormat} and removes any other format using the same
     * plugin jar file.
     * 
     * @param epgFormat
     *            as the EPGFormat POJO used for updating
     */
    @Override
    @Transactional
    public void createOrUpdate(EpgFormat epgFormat) {
        // The conflict lookup runs before merge, so it sees the format that currently owns this
        // jar name.
        EpgFormat conflict = getEpgFormatByPluginFileName(epgFormat.getJarName());
        // merge returns the managed copy, and its id is the one compared below, since a new entity
        // gets its id only on the managed instance.
        epgFormat = entityManager.merge(epgFormat);
        // Any other format registered under the same jar file is removed, so each jar maps to at
        // most one format.
        if(conflict != null && !conflict.getId().equals(epgFormat.getId())){
            entityManager.remove(conflict);
        }
    }

    /**
     * Creates a new Epgformat
     * 
     * @param epgFormat
     *            as input
     */
    @Transactional
    public void createEpgFormat(EpgFormat epgFormat) {
        logger.debug("createEpgFormat(EpgFormat) - start");
        entityManager.persist(epgFormat);
        logger.debug("createEpgFormat(EpgFormat) - end");
    }

    /**
     * This method retrieves the EpgFormat details based on the input.
     * 
     * @param formatName
     *            the name of the EPGFormat
     * @param type
     *            the type of the EPGFormat
     * @param jarName
     *            the name of the Jar file associated with the EPGFormat
     * @return returnEpgFormat as the EPGFormat which is retrieved else returns null
     */
    @Transactional
    public EpgFormat getEpgFormatDetailsbyNameTypeJar(String formatName, String type, String jarName) {
        logger.debug("getEpgFormatDetailsbyNameTypeJar(String, String, String) - start");

        EpgFormat returnEpgFormat = null;
        try {
            Query query = entityManager.createNamedQuery("EpgFormat.byPluginNameTypeJar");
            query.setParameter(NAME, formatName);
            query.setParameter(TYPE, type);
            query.setParameter(JAR_NAME, jarName);

            returnEpgFormat = (EpgFormat) query.getSingleResult();
            logger.debug("getEpgFormatDetailsbyName(String,String,String) - end");
            return returnEpgFormat;
        } catch (NoResultException nrEx) {
            logger.debug("getEpgFormatDetailsbyNameTypeJar(String, String, String) - end");
            return returnEpgFormat;
        }
    }

    /**
     * Gets all the providers EPGFormat details stored in database found in the named query
     * <code>EpgFormat.byPluginType</code>
     * 
     * @return List<EpgFormat> of EPGFormat.
     */
    @Override
    @Transactional
    public List<EpgFormat> getAllProvidersEpgFormats() {
        logger.debug("getAllProvidersEpgFormats() - start");

        List<EpgFormat> returnList = null;

        Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
        query.setParameter(TYPE, EPGPluginTypeEnum.Provider.toString());

        returnList = query.getResultList();
        logger.debug("getAllProvidersEpgFormats() - end");
        return returnList;
    }

    /**
     * Gets all the publishers EPGFormat details stored in database found in the named query
     * <code>EpgFormat.byPluginType</code>
     * 
     * @return List<EpgFormat> of EPGFormat.
     */
    @Override
    @Transactional
    public List<EpgFormat> getAllPublishersEpgFormats() {
        logger.debug("getAllPublishersEpgFormats() - start");

        List<EpgFormat> returnList = null;

        Query query = entityManager.createNamedQuery("EpgFormat.byPluginType");
        query.setParameter(TYPE, EPGPluginTypeEnum.Publisher.toString());

        returnList = query.getResultList();
        logger.debug("getAllPublishersEpgFormats() - end");
        return returnList;
    }

    @Override
    @Transactional
    public void updateEpgFormatById(EpgFormat format){
        entityManager.merge(format);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public EpgFormat getEpgFormat(Task task) {
        // INGEST tasks map to Provider plugins; every other task type maps to Publisher.
        String type = task.getType() == TaskTypeEnum.INGEST ?
            EPGPluginTypeEnum.Provider.toString() : EPGPluginTypeEnum.Publisher.toString();
        return getLatestEpgFormat(type, task.getFormatName());
    }

    /**
     * Get latest version of {@link EpgFormat} of given type and name.
     * 
     * @param type - plugin type.
     * @param name - plugin name.
     * @return - latest version {@link EpgFormat}.
     */
    @Transactional
    public EpgFormat getLatestEpgFormat(String type, String name) {
        List<EpgFormat> formats = getEpgFormatDetailsbyNameType(name, type);
        if(formats == null){
            return null;
        }
        // The search starts at "0.0", so only active formats whose version compares above 0.0 can
        // be chosen; if none do, null is returned.
        String latestVersion = "0.0";
        EpgFormat latestFormat = null;
        for(EpgFormat format : formats){
            // A strict greater-than keeps the first format met when versions are equal.
            if (format.isActive() && EPGPluginManager.compareVersion(format.getVersion(), latestVersion) > 0) {
                latestFormat = format;
                latestVersion = format.getVersion();
            }
        }
        return latestFormat;
    }
    
    public PluginPropertyEntity getPluginPropertyEntity(String propertyId) {
        return entityManager.find(PluginPropertyEntity.class, propertyId);
    }
}
