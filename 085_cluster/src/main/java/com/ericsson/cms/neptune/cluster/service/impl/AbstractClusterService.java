/*
 * Wraps a Hazelcast instance and answers cluster questions (members, partitions, ownership,
 * generated ids) by querying that instance on every call. Subclasses supply the instance through
 * createInstance. start must run before any other method, because every query dereferences the
 * instance field that start sets, and stop shuts that instance down. A config file path, when
 * given, is kept for subclasses to build their configuration from.
 */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.service.IClusterClientService;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.hazelcast.core.Partition;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.Validate;

public abstract class AbstractClusterService implements IClusterClientService
{
    /**
     * Null when the no-argument constructor is used.
     */
    protected String configFile;
    protected HazelcastInstance instance;


    public AbstractClusterService()
    {
    }

    public AbstractClusterService(String configFile)
    {
        // Rejects a null or empty path with an IllegalArgumentException at construction rather
        // than later at start.
        Validate.notEmpty(configFile, "Configuration file path could not be blank or null");
        this.configFile = configFile;
    }    
    

    public HazelcastInstance getInstance()
    {
        return instance;
    }

    public Member getMaster()
    {
        // Takes the first element of the cluster's member set as the master; no election is done
        // here.
        return instance.getCluster().getMembers().iterator().next();
    }

    public Member getMemberByAddress(InetSocketAddress address)
    {
        // Linear scan comparing socket addresses; a null result is what
        // isMember(InetSocketAddress) turns into false.
        for(Member member : instance.getCluster().getMembers())
        {
            if(member.getSocketAddress().equals(address))
            {
                return member;
            }
        }
        return null;
    }

    public Partition getPartition(Object object)
    {
        return instance.getPartitionService().getPartition(object);
    }

    public int getPartitionId(Object object)
    {
        return getPartition(object).getPartitionId();
    }

    public String getMemberName(Object object)
    {
        // The name is the owning member's toString form.
        return getPartition(object).getOwner().toString();
    }

    public Set<Member> members()
    {
        // Copies the member set, so callers can change the result without touching the cluster's
        // own view.
        Set<Member> members = new HashSet<Member>(instance.getCluster().getMembers());
        return members;
    }


    public boolean isMember(InetSocketAddress address)
    {
        return getMemberByAddress(address) != null;
    }


    public boolean isMember(Member member)
    {
        return instance.getCluster().getMembers().contains(member);
    }

    
    public long generateId(String name)
    {
        return instance.getIdGenerator(name).newId();
    }


    @PostConstruct
    public void start()
    {
        instance = createInstance();
        // A subclass returning null fails startup here with an IllegalArgumentException, and
        // instance stays null so stop does nothing.
        Validate.notNull(instance);
    }

    @PreDestroy
    public void stop()
    {
        // Guards against stop being called when start never set an instance.
        if(instance != null)
        {
            instance.shutdown();
        }
    }
    
    public String getServiceName()
    {
        return this.getClass().getName();
    }

    /**
     * this method is called on start up to create hazelcast instance.
     * @return hazelcast instance
     */
    protected abstract HazelcastInstance createInstance();
    
}
