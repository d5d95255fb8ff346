/*
 * Runs this process as a full Hazelcast cluster member and adds the answers that only make sense
 * for a member: which member is local, whether it owns an object's partition and whether it is
 * master. Instance creation mirrors the client service, with a member Config built from the file
 * when none was passed in.
 */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.config.ConfigBuilder;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Set;

public class ClusterService extends AbstractClusterService implements IClusterService
{

    private Config config; 


    public ClusterService(String configFile)
    {
        super(configFile);
    }

    public ClusterService(Config config)
    {
        this.config = config;
    }

    public Member getLocalMember()
    {
        return instance.getCluster().getLocalMember();
    }

    public boolean isOwner(Object object)
    {
        // True only when the partition holding the object is owned by this node's own member.
        return getLocalMember().equals(getPartition(object).getOwner());
    }

    /**
     * Unlike the base version, the result leaves out the local member, so a two-node cluster
     * yields a set of one.
     */
    public Set<Member> members()
    {
        Set<Member> members = new HashSet<Member>(instance.getCluster().getMembers());
        members.remove(getLocalMember());
        return members;
    }
 
    public boolean isLocalMember(InetSocketAddress address)
    {
        return getLocalMember().getSocketAddress().equals(address);
    }


    public boolean isMaster()
    {
        // Compares the member that getMaster picks (the first in the set) against this node.
        return getMaster().equals(getLocalMember());
    }
    
    @Override
    protected HazelcastInstance createInstance()
    {
        System.setProperty("hazelcast.logging.type", "log4j");        
        try
        {
            if(config == null)
            {
                // Cached after the first build, so a restart skips reading the file.
                config = createConfig(configFile);
            }
            return doCreateInstance(config);
        }
        catch(IOException e)
        {
            throw new IllegalArgumentException("error when creating config from file: " + configFile, e);
        }
    }

    protected HazelcastInstance doCreateInstance(Config config)
    {
        return Hazelcast.newHazelcastInstance(config);
    }

    protected Config createConfig(String configFile) throws IOException
    {
        return new ConfigBuilder(configFile).build();
    }
    
}
