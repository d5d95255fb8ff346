/*
 * Serves protection keys stored through Hibernate, opening and closing a new session on every
 * call, so no session is shared between calls. Each lookup loads the full key list ordered by name
 * and scans it in memory. Writes go through a private save that wraps one entity in its own
 * transaction. getProtectionKeyIDForName can save a missing key and then look it up again.
 */
package com.sysavio.workflow.auth;

import com.sysavio.workflow.auth.domain.ProtectionKey;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;

public final class AuthorizationManager
    implements IAuthorizationManager
{
    private static final Logger logger = Logger.getLogger( AuthorizationManager.class );

    private SessionFactory factory;

    public AuthorizationManager( SessionFactory factory )
    {
        this.factory = factory;
    }

    public void start()
    {
    }

    public void stop()
    {
        logger.debug( "Authorization manager destroyed" );
    }

    public String getServiceName()
    {
        return "Authorization Manager";
    }

    /**
     * The session is closed in the finally block even when the query throws; the result is sorted
     * ascending by name and is empty when no keys exist.
     */
    public List<ProtectionKey> getAllProtectionKeys()
    {
        final Session session = getSession();

        List<ProtectionKey> protectionKeys = new ArrayList<ProtectionKey>();
        try
        {
            List list =
                session.createCriteria( ProtectionKey.class ).addOrder( Order.asc( "name" ) ).list();
            // The criteria result is a raw list, so each element is cast to ProtectionKey as it is
            // copied into the typed list.
            for( Object obj : list )
            {
                protectionKeys.add( ( ProtectionKey ) obj );
            }
        }
        finally
        {
            closeSession( session );
        }
        return protectionKeys;
    }

    /**
     * Reloads every key and scans linearly; returns null when no id matches.
     */
    public ProtectionKey getProtectionKey( int protKeyID )
    {
        List<ProtectionKey> protKeys = getAllProtectionKeys();
        for( ProtectionKey protKey : protKeys )
        {
            if( protKeyID == protKey.getId() )
            {
                return protKey;
            }
        }

        return null;
    }

    public ProtectionKey getProtectionKey( String name )
    {
        for( ProtectionKey key : getAllProtectionKeys() )
        {
            // name must not be null because equals is called on it; keys whose name is null simply
            // fail to match.
            if( name.equals( key.getName() ) )
            {
                return key;
            }
        }

        return null;
    }

    public void addProtectionKey( ProtectionKey key )
    {
        save( key );
    }

    public int getProtectionKeyIDForName( String protKeyName, boolean createIfNotExists )
    {
        for( ProtectionKey pk : getAllProtectionKeys() )
        {
            // Null entries and null names are skipped, and the first key with an equal name wins.
            if( pk != null && pk.getName() != null && pk.getName().equals( protKeyName ) )
            {
                return pk.getId();
            }
        }

        if( createIfNotExists )
        {
            logger.info( "Creating a new protection key in database | " +
                    "Protection Key Name: " + protKeyName );
            ProtectionKey key = new ProtectionKey();

            key.setName( protKeyName );
            save( key );

            // Passing false stops the recursion after one extra lookup, so if the saved key is
            // still not found it returns PROTECTION_KEY_NOT_FOUND instead of saving again.
            return getProtectionKeyIDForName( protKeyName, false );
        }

        return PROTECTION_KEY_NOT_FOUND;
    }

    /**
     * On a RuntimeException the transaction is rolled back and the exception rethrown; the session
     * is closed either way, and the same entity object is returned.
     */
    private Object save( Object entity )
    {
        final org.hibernate.Session session = getSession();
        final Transaction t = session.beginTransaction();
        try
        {
            session.save( entity );
            t.commit();
        }
        catch( RuntimeException e )
        {
            if( t != null )
            {
                t.rollback();
            }
            throw e;
        }
        finally
        {
            closeSession( session );
        }

        return entity;
    }

    private Session getSession()
    {
        return factory.openSession();
    }

    private void closeSession( Session session )
    {
        session.close();
    }
}
