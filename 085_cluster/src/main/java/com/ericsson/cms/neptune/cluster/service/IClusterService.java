package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.Member;

import java.net.InetSocketAddress;

/**
 * Adds queries that only make sense on a full cluster member, which has a local member of its own.
 */
public interface IClusterService extends IClusterClientService
{
    /**
     * return the local member (this instance)
     * @return local member
     */
    Member getLocalMember();
    
    /**
     * check if the object owner is the local instance (local member)
     * @param object object whose ownership needs to be determined
     * @return if local instance owns the object then return true else false.
     */
    boolean isOwner(Object object);
           
    /**
     * check if the cluster member for this address is local member
     * @param address address of the member
     * @return true if local member of hazelcast service.
     */
    boolean isLocalMember(InetSocketAddress address);
    
    /**
     * check if this instance is the master instance of the cluster
     * @return true if this instance is master instance else false.
     */
    boolean isMaster();
}
