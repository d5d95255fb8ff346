/*
 * Reads, writes and deletes TitleProperty rows through the Hibernate session of the current
 * HibernateContext. Each public method fetches that session through getSession, and the private
 * retrieve and retrieveAll build HQL whose asset-list and context clauses switch between equality
 * and "is null", so a null argument matches only rows without that scope. store and remove first
 * check name and titleId, then look up the stored row by its full key before updating or deleting
 * it. The two CAS methods skip the entity mapping and run native SQL on PMM_PROPERTIES, reporting
 * success by the affected row count.
 */
package com.sysavio.watchpoint.pmm.core;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.TitleProperty;

import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.query.NativeQuery;

/**
 * Manager class for TitleProperty objects.
 */
public class TitlePropertyManager
{

    private static Logger logger = new TitleWoContextLogger( Logger.getLogger( TitlePropertyManager.class ) );

    @SuppressWarnings("restriction")
    public static TitlePropertyManager getInstance() {
        // A new instance is returned on every call; the only field is the static logger, so any
        // instance behaves the same.
        return new TitlePropertyManager();
    }

    @SuppressWarnings({"restriction", "unused"})
    @Transactional
    public TitleProperty retrieve( String name, long titleId, Long assetListId, Long contextId )
    {
        Session session = getSession();
        return retrieve(session, name, titleId, assetListId, contextId);
    }

    @SuppressWarnings({"restriction", "unused"})
    @Transactional
    public List<TitleProperty> retrieveAll(long titleId, Long assetListId, Long contextId )
    {
        Session session = getSession();
        return retrieveAll( session, titleId, assetListId, contextId );
    }


    /**
     * The title-level properties of this name (no asset list, no context) of the given titles.
     */
    @SuppressWarnings("unchecked")
    @Transactional
    public List<TitleProperty> bulkRetrieve( List<Long> titleIds, String name )
    {
        // Both scope columns must be null, so properties tied to an asset list or a context are
        // never returned here.
        Query query = getSession().createQuery( "from TitleProperty p where p.name = :name and p.titleId in (:titleIds)"
                + " and p.assetListId is null and p.contextId is null" );
        query.setParameter( "name", name );
        // The list is bound as one collection parameter and expanded into the IN clause.
        query.setParameterList( "titleIds", titleIds );
        return (List<TitleProperty>) query.list();
    }

    @SuppressWarnings("unchecked")
    private List<TitleProperty> retrieveAll( Session session, long titleId, Long assetListId, Long contextId )
    {
        StringBuffer querySB = new StringBuffer();
        // Each optional clause ends with "and " so the contextId clause always closes the
        // condition; for example, assetListId 5 and contextId null give "... assetListId =
        // :assetListId and contextId is null".
        querySB.append( "from TitleProperty p where p.titleId = :titleId and " );

        if ( assetListId != null )
        {
            querySB.append( "assetListId = :assetListId and " );
        }
        else
        {
            querySB.append( "assetListId is null and " );
        }

        if ( contextId != null )
        {
            querySB.append( "contextId = :contextId" );
        }
        else
        {
            querySB.append( "contextId is null" );
        }
        Query query = session.createQuery( querySB.toString() );
        query.setParameter( "titleId", titleId );

        // Parameters are bound only when their placeholder was appended above, because Hibernate
        // rejects a named parameter that the query does not contain; the clause choices and the
        // bindings must stay in step.
        if ( assetListId != null )
        {
            query.setParameter( "assetListId", assetListId );
        }
        if ( contextId != null )
        {
            query.setParameter( "contextId", contextId );
        }

        return (List<TitleProperty>) query.list();
    }

    private TitleProperty retrieve( Session session, String name, long titleId, Long assetListId, Long contextId )
    {
        StringBuffer querySB = new StringBuffer();
        // Same key construction as retrieveAll, with the name added so that at most one row should
        // match.
        querySB.append( "from TitleProperty p where p.name = :name and p.titleId = :titleId and " );

        if ( assetListId != null )
        {
            querySB.append( "assetListId = :assetListId and " );
        }
        else
        {
            querySB.append( "assetListId is null and " );
        }

        if ( contextId != null )
        {
            querySB.append( "contextId = :contextId" );
        }
        else
        {
            querySB.append( "contextId is null" );
        }
        Query query = session.createQuery( querySB.toString() );
        query.setParameter( "name", name );
        query.setParameter( "titleId", titleId );

        if ( assetListId != null )
        {
            query.setParameter( "assetListId", assetListId );
        }
        if ( contextId != null )
        {
            query.setParameter( "contextId", contextId );
        }

        // Returns null when no row matches; Hibernate throws if more than one row matches the key.
        return (TitleProperty) query.uniqueResult();
    }

    @SuppressWarnings({"restriction", "unused"})
    @Transactional
    public TitleProperty store( TitleProperty property )
    {
        checkRequiredFields( property );

        // The lookup uses name, titleId, assetListId and contextId, so an existing row with that
        // exact scope is updated rather than duplicated.
        TitleProperty propertyInDB = getPropertyFromDB( property );
        Session session = getSession();

        if ( propertyInDB != null )
        {
            // Only the value is copied; any other field set on the input is ignored for an
            // existing row.
            propertyInDB.setValue( property.getValue() );
            save( session, propertyInDB );
            return propertyInDB;
        }
        else
        {
            // Clearing the id makes saveOrUpdate insert a new row instead of updating whatever row
            // a leftover id points at.
            property.setId( null );
            save( session, property );
            return property;
        }
    }

    @SuppressWarnings({"restriction", "unused"})
    @Transactional
    public void insert( TitleProperty property )
    {
        Session session = getSession();
        // Unlike store, this skips field checks and the existing-row lookup, so it inserts
        // unconditionally.
        session.save( property );
    }

    /**
     * Compare-and-set: updates the value only if the stored value equals the expected value.
     */
    @SuppressWarnings("restriction")
    @Transactional
    public boolean updateByCAS( TitleProperty input )
    {
        checkRequiredFields( input );

        Long titleId = input.getTitleId();
        String name = input.getName();
        String expectedValue = input.getExpectedValue();
        String value = input.getValue();

        // The WHERE clause uses only titleid, name and the expected value; asset-list and context
        // columns are not matched, so every row sharing those three values is updated.
        String sqlQuery = "UPDATE PMM_PROPERTIES SET value = :value" + " WHERE titleid = :titleId "
                + "and name = :name and " + "value = :expectedValue";

        NativeQuery query = getSession().createSQLQuery( sqlQuery );
        query.setParameter( "titleId", titleId );
        query.setParameter( "name", name );
        query.setParameter( "expectedValue", expectedValue );
        query.setParameter( "value", value );

        int updatedEntities = query.executeUpdate();

        // True when at least one row had the expected value and was changed; false means the
        // stored value differed or no such row exists.
        if ( updatedEntities > 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    private TitleProperty getPropertyFromDB( TitleProperty property )
    {
        Session session = getSession();
        TitleProperty propertyInDB = retrieve( session, property.getName(), property.getTitleId(),
                property.getAssetListId(), property.getContextId() );

        return propertyInDB;
    }

    private void checkRequiredFields( TitleProperty property )
    {
        // Trimming means a name made only of whitespace is rejected just like an empty one.
        if ( property.getName() == null || property.getName().trim().length() == 0 )
        {
            throw new IllegalArgumentException( "name cannot be null or empty" );
        }

        if ( property.getTitleId() == null )
        {
            throw new IllegalArgumentException( "titleId cannot be null" );
        }
    }

    private void save( Session session, TitleProperty property )
    {
        try
        {
            session.saveOrUpdate( property );
            logger.debug( "Saved TitleProperty " + property );
        }
        catch ( Exception e )
        {
            // Any failure from saveOrUpdate is rethrown unchecked, carrying the property's string
            // form for context.
            throw new RuntimeException( "Failed to save " + property, e );
        }
    }

    private Session getSession()
    {
        // Calls made within one transactional method share this session, so the lookup and the
        // later save or delete see the same persistence context.
        return HibernateContext.getContext().getCurrentSession();
    }

    @SuppressWarnings("restriction")
    @Transactional
    public void remove( TitleProperty property )
    {
        checkRequiredFields( property );

        TitleProperty propertyInDB = getPropertyFromDB( property );

        // A property with no stored match is silently ignored rather than reported.
        if ( propertyInDB != null )
        {
            Session session = getSession();
            session.delete( propertyInDB );
        }

    }

    /**
     * Compare-and-delete: removes the property only if the stored value equals the expected value.
     */
    @SuppressWarnings("restriction")
    @Transactional
    public boolean removeByCAS( TitleProperty input )
    {
        checkRequiredFields( input );

        Long titleId = input.getTitleId();
        String name = input.getName();
        String expectedValue = input.getExpectedValue();

        // Deletes every row with this title, name and expected value regardless of asset list or
        // context; the returned flag only tells whether any row went.
        String sqlQuery = "DELETE FROM " + "PMM_PROPERTIES WHERE " + "titleid = :titleId and "
                + "name = :name and " + "value = :expectedValue";

        NativeQuery query = getSession().createSQLQuery( sqlQuery );
        query.setParameter( "titleId", titleId );
        query.setParameter( "name", name );
        query.setParameter( "expectedValue", expectedValue );

        int updatedEntities = query.executeUpdate();

        if ( updatedEntities > 0 )
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
