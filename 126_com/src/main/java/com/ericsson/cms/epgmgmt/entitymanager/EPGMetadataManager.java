/*
 * Reads and writes EPG plugin metadata, namely formats, endpoint details and compression entries,
 * through a container-managed EntityManager in a stateless local session bean. Lookups use named
 * queries declared on the entities or find by primary key, and writes use persist, merge or a
 * native bulk delete. Each method logs other failures and rethrows the original exception, so
 * callers see persistence errors unchanged. Single-result lookups fall into two groups: the
 * by-name lookups throw when nothing matches, while the name-and-type lookups return null.
 */
package com.ericsson.cms.epgmgmt.entitymanager;

import com.ericsson.cms.epgmgmt.entity.Compression;
import com.ericsson.cms.epgmgmt.entity.EndpointDetails;
import com.ericsson.cms.epgmgmt.entity.EpgFormat;
import com.ericsson.cms.epgmgmt.entity.enumeration.EPGPluginTypeEnum;
import com.ericsson.cms.epgmgmt.service.IEPGMetadataManager;

import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContextType;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Local(IEPGMetadataManager.class)
@Stateless
public class EPGMetadataManager implements IEPGMetadataManager {

        private static final Log logger = LogFactory.getLog( EPGMetadataManager.class );

        /**
         * Transaction-scoped context for the epgmanagerjpaunit unit. Every query here runs in the
         * caller's transaction except removeInactiveEpgPluginProperties, which runs in its own.
         */
        @PersistenceContext( unitName = "epgmanagerjpaunit", type = PersistenceContextType.TRANSACTION )
        private EntityManager entityManager;


        /**
         * Returns all rows of EpgFormat.findAll. Any exception is logged and rethrown as it is,
         * which is why the signature declares Exception.
         */
        @SuppressWarnings ( "unchecked" )
        @Override
        public List<EpgFormat> getAllEpgFormatDetails() throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAllEpgFormatDetails() - start" );
                }

                try {
                        Query query = entityManager.createNamedQuery( "EpgFormat.findAll" );
                        List<EpgFormat> returnList = query.getResultList();
                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getAllEpgFormatDetails() - end" );
                        }
                        return returnList;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving EPGFormat Details", ex );
                        throw ex;
                }
        }

        /**
         * Binds formatName to the NAME parameter of EpgFormat.byName. getSingleResult throws
         * NoResultException when nothing matches and NonUniqueResultException when several rows
         * match; both are logged as errors and rethrown.
         */
        public EpgFormat getEpgFormatDetailsbyName( String formatName ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getEpgFormatDetailsbyName(String) - start" );
                }
                try {
                        Query query = entityManager.createNamedQuery( "EpgFormat.byName" );
                        query.setParameter( "NAME", formatName );
                        EpgFormat returnEpgFormat = (EpgFormat) query.getSingleResult();
                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getEpgFormatDetailsbyName(String) - end" );
                        }
                        return returnEpgFormat;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving EPGFormat Details", ex );
                        throw ex;
                }
        }

        @Override
        public EpgFormat getEpgFormatDetailsbyId( long id ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getEpgFormatDetailsbyId(long) - start" );
                }
                try {
                        EpgFormat returnEpgFormat = entityManager.find( EpgFormat.class, id );

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getEpgFormatDetailsbyId(long) - end" );
                        }
                        return returnEpgFormat;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving EPGFormat Details", ex );
                        throw ex;
                }
        }

        /**
         * Looks up by name and plugin type through EpgFormat.byPluginNameType. No match returns
         * null without logging, while several matches still throw NonUniqueResultException through
         * the general catch.
         */
        public EpgFormat getEpgFormatDetailsbyNameType( String formatName, String type ) throws Exception {
                EpgFormat returnEpgFormat = null;
                try {

                        Query query = entityManager.createNamedQuery( "EpgFormat.byPluginNameType" );
                        query.setParameter( "NAME", formatName );
                        query.setParameter( "TYPE", type );
                        returnEpgFormat = (EpgFormat) query.getSingleResult();

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getEpgFormatDetailsbyName(String) - end" );
                        }
                        return returnEpgFormat;

                } catch ( NoResultException nrEx ) {
                        // Ignore NoResultException from GetSingleResult.
                } catch ( Exception ex ) {
                        // The NoResultException catch above must come before this one, because
                        // NoResultException is a subclass of Exception. A swallowed
                        // NoResultException falls through to return the still-null
                        // returnEpgFormat.
                        logger.error( "Error found while retrieving EPGFormat Details", ex );
                        throw ex;
                }
                return returnEpgFormat;
        }

        /**
         * Returns all rows of EndpointDetails.findAll. Failures are logged and rethrown.
         */
        @SuppressWarnings ( "unchecked" )
        public List<EndpointDetails> getAllEndpointDetails() throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAllEndpointDetails() - start" );
                }

                try {
                        Query query = entityManager.createNamedQuery( "EndpointDetails.findAll" );
                        List<EndpointDetails> returnList = query.getResultList();
                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getAllEndpointDetails() - end" );
                        }
                        return returnList;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving Endpoint Details", ex );
                        throw ex;
                }
        }

        /**
         * Binds name to the NAME parameter of EndpointDetails.byName. As with formats by name, no
         * match or several matches throw after being logged, instead of returning null.
         */
        public EndpointDetails getEndpointDetailsbyName( String name ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getEndpointDetailsbyName(String) - start" );
                }
                try {
                        Query query = entityManager.createNamedQuery( "EndpointDetails.byName" );
                        query.setParameter( "NAME", name );
                        EndpointDetails returnEndpointDetails = (EndpointDetails) query.getSingleResult();

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getEndpointDetailsbyName(String) - end" );
                        }
                        return returnEndpointDetails;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving Endpoint Details", ex );
                        throw ex;
                }

        }

        /**
         * Primary-key lookup by find. It returns null when no EndpointDetails has this id.
         */
        public EndpointDetails getEndpointDetailsbyId( long id ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getEndpointDetailsbyId(long) - start" );
                }
                try {
                        EndpointDetails returnEndpointDetails = entityManager.find( EndpointDetails.class, id );

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getEndpointDetailsbyId(long) - end" );
                        }
                        return returnEndpointDetails;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving Endpoint Details", ex );
                        throw ex;
                }
        }

        /**
         * Returns all rows of Compression.findAll. Failures are logged and rethrown.
         */
        @SuppressWarnings ( "unchecked" )
        public List<Compression> getAllCompressionDetails() throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAllCompressionDetails() - start" );
                }

                try {
                        Query query = entityManager.createNamedQuery( "Compression.findAll" );
                        List<Compression> returnList = query.getResultList();
                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getAllCompressionDetails() - end" );
                        }
                        return returnList;
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving Endpoint Details", ex );
                        throw ex;
                }
        }

        /**
         * merge inserts a new EpgFormat or updates an existing one by copying its state into a
         * managed instance. The argument itself does not become managed, and the managed copy that
         * merge returns is not kept, so later changes to the argument are not tracked.
         */
        @Override
        public void createOrUpdate( EpgFormat epgFormat ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "createOrUpdate(EpgFormat) - start" );
                }
                try {
                        entityManager.merge( epgFormat );
                } catch ( Exception ex ) {
                        logger.error( "createOrUpdate(EpgFormat)", ex );
                        throw ex;
                }
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "createOrUpdate(EpgFormat) - end" );
                }
        }

        /**
         * persist makes the given instance itself managed, unlike createOrUpdate. If the entity
         * already exists, persist fails with EntityExistsException, which may surface now or at
         * flush; when raised here it is logged and rethrown.
         */
        @Override
        public void createEpgFormat( EpgFormat epgFormat ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "createEpgFormat(EpgFormat) - start" );
                }
                try {
                        entityManager.persist( epgFormat );
                } catch ( Exception ex ) {
                        logger.error( "createEpgFormat(EpgFormat)", ex );
                        throw ex;
                }
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "createEpgFormat(EpgFormat) - end" );
                }
        }

        /**
         * REQUIRES_NEW commits the delete in its own transaction, whatever happens to the
         * caller's. The native statement bypasses the persistence context, so any plugin property
         * entities already loaded into it are not updated.
         */
        @Override
        @TransactionAttribute( TransactionAttributeType.REQUIRES_NEW )
        public void removeInactiveEpgPluginProperties( long formatId ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "removeInactiveEpgPluginProperties(long) - start" );
                }
                try {
                        // Removes only rows for this format whose IS_ACTIVE column is 0. The
                        // number of deleted rows is not reported to the caller.
                        Query query = entityManager.createNativeQuery( "DELETE PLUGIN_PROPERTY WHERE IS_ACTIVE = 0 and FORMAT_ID = :formatId" );
                        query.setParameter( "formatId", formatId );
                        query.executeUpdate();
                } catch ( Exception ex ) {
                        logger.error( "removeInactiveEpgPluginProperties(long)", ex );
                        throw ex;
                }
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "removeInactiveEpgPluginProperties(long) - end" );
                }
        }

        /**
         * Same null-on-no-match behaviour as getEpgFormatDetailsbyNameType, narrowed further by
         * jar name through the JARNAME parameter.
         */
        @Override
        public EpgFormat getEpgFormatDetailsbyNameTypeJar( String formatName, String type, String jarName ) throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getEpgFormatDetailsbyNameTypeJar(String, String, String) - start" );
                }

                EpgFormat returnEpgFormat = null;
                try {
                        Query query = entityManager.createNamedQuery( "EpgFormat.byPluginNameTypeJar" );
                        query.setParameter( "NAME", formatName );
                        query.setParameter( "TYPE", type );
                        query.setParameter( "JARNAME", jarName );
                        returnEpgFormat = (EpgFormat) query.getSingleResult();

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getEpgFormatDetailsbyName(String,String,String) - end" );
                        }
                        return returnEpgFormat;
                } catch ( NoResultException nrEx ) {
                        // Ignore NoResultException from GetSingleResult.
                        if ( logger.isDebugEnabled() ) {
                                // No match is logged at debug level only and leads to the null
                                // return below.
                                logger.debug( "getEpgFormatDetailsbyNameTypeJar(String, String, String) - end" );
                        }
                } catch ( Exception ex ) {
                        logger.error( "Error found while retrieving EPGFormat Details", ex );
                        throw ex;
                }
                return returnEpgFormat;
        }

        /**
         * Filters EpgFormat.byPluginType by the string form of EPGPluginTypeEnum.Provider. When
         * nothing matches, getResultList returns an empty list rather than throwing.
         */
        @SuppressWarnings ( "unchecked" )
        @Override
        public List<EpgFormat> getAllProvidersEpgFormats() throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAllProvidersEpgFormats() - start" );
                }

                List<EpgFormat> returnList = null;
                try {
                        Query query = entityManager.createNamedQuery( "EpgFormat.byPluginType" );
                        // The TYPE parameter is the enum's toString value, so stored type values
                        // must match that text exactly.
                        query.setParameter( "TYPE", EPGPluginTypeEnum.Provider.toString() );
                        returnList = query.getResultList();

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getAllProvidersEpgFormats() - end" );
                        }
                        return returnList;

                } catch ( NoResultException nrEx ) {
                        // no matching formats, returns null
                } catch ( Exception ex ) {
                        logger.error( "getAllProvidersEpgFormats()", ex );
                        throw ex;
                }
                return returnList;
        }

        /**
         * Same query as getAllProvidersEpgFormats, with TYPE bound to the string form of
         * EPGPluginTypeEnum.Publisher.
         */
        @SuppressWarnings ( "unchecked" )
        @Override
        public List<EpgFormat> getAllPublishersEpgFormats() throws Exception {
                if ( logger.isDebugEnabled() ) {
                        logger.debug( "getAllPublishersEpgFormats() - start" );
                }

                List<EpgFormat> returnList = null;
                try {
                        Query query = entityManager.createNamedQuery( "EpgFormat.byPluginType" );
                        query.setParameter( "TYPE", EPGPluginTypeEnum.Publisher.toString() );
                        returnList = query.getResultList();

                        if ( logger.isDebugEnabled() ) {
                                logger.debug( "getAllPublishersEpgFormats() - end" );
                        }
                        return returnList;

                } catch ( NoResultException nrEx ) {
                        // no matching formats, returns null
                } catch ( Exception ex ) {
                        logger.error( "getAllPublishersEpgFormats()", ex );
                        throw ex;
                }
                return returnList;

        }

}
