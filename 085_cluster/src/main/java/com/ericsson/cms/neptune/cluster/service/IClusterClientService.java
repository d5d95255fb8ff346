package com.ericsson.cms.neptune.cluster.service;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.hazelcast.core.Partition;

import java.net.InetSocketAddress;
import java.util.Set;

/**
 * Cluster view shared by full members and clients, backed by a single Hazelcast instance that
 * exists only after start.
 */
public interface IClusterClientService extends IService
{
    /**
     * return the HazelcastInstance of this cluster node
     * @return HazelcastInstance
     */
    HazelcastInstance getInstance();
    
    /**
     * return a Member representing the master of the cluster
     * @return master of the cluster
     */
    Member getMaster();
    
    /**
     * check if the member for a given address is part of this cluster and returns it.
     * @param address address of the member
     * @return Member for the address, or null if there is none
     */
    Member getMemberByAddress(InetSocketAddress address);
    
    /**
     * return the partition which contains the object
     * @param object object whose partition needs to be determined
     * @return partition of the object
     */
    Partition getPartition(Object object);
    
    /**
     * return the partition id which contains the object
     * @param object object whose ownership needs to be determined
     * @return partition (int) 
     */
    int getPartitionId(Object object);
    
    /**
     * name of the member owning the partition where this object will go
     * @param object object whose ownership needs to be determined
     * @return name of the member
     */
    String getMemberName(Object object);
    
    /**
     * returns the set of members in this cluster.
     * @return set of members of the cluster
     */
    Set<Member> members();
     
    /**
     * check if the member for a given address is part of this cluster.
     * @param address address of the member
     * @return true if it is a member else returns false
     */
    boolean isMember(InetSocketAddress address);
     
    /**
     * check if the member is part of this cluster.
     * @param member member of this cluster
     * @return if this is member returns true else returns false
     */
    boolean isMember(Member member);     
      
    /**
     * return a unique id from cluster
     * @param name name of id generated
     * @return cluster generated unique id
     */
    long generateId(String name);
}
