/*
 * Service contract for reading and adding protection keys, found in the service registry under
 * this type.
 */
package com.sysavio.workflow.auth;

import com.sysavio.workflow.auth.domain.ProtectionKey;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

public interface IAuthorizationManager
    extends Service
{
    /**
     * Returned by getProtectionKeyIDForName when no key has the name and none was created.
     */
    static final int PROTECTION_KEY_NOT_FOUND = -1;

    List<ProtectionKey> getAllProtectionKeys();

    ProtectionKey getProtectionKey( int protKeyID );

    ProtectionKey getProtectionKey( String name );

    void addProtectionKey( ProtectionKey key );

    int getProtectionKeyIDForName( String protKeyName, boolean createIfNotExists );
}
