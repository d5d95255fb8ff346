/*
 * Starts a Hazelcast client rather than a full cluster member and exposes it through the shared
 * cluster queries. The client configuration is either passed in or built from the file path on
 * first start.
 */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.config.ClientConfigBuilder;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.client.config.ClientConfig;
import com.hazelcast.core.HazelcastInstance;

import java.io.IOException;

public class ClusterClientService extends AbstractClusterService
{
    private ClientConfig config;

    public ClusterClientService(String configFile)
    {
        super(configFile);
    }

    public ClusterClientService(ClientConfig config)
    {
        this.config = config;
    }
    

    @Override
    protected HazelcastInstance createInstance()
    {
        // Set before the client is created so that Hazelcast logs through log4j.
        System.setProperty("hazelcast.logging.type", "log4j");        
        try
        {
            if(config == null)
            {
                // The built config is kept in the field, so a later start reuses it instead of
                // reading the file again.
                config = createConfig(configFile);
            }
            return doCreateInstance(config);
        }
        catch(IOException e)
        {
            // A file that cannot be read surfaces as an unchecked exception thrown from start.
            throw new IllegalArgumentException("error when creating config from file: " + configFile, e);
        }
    }
    
    protected HazelcastInstance doCreateInstance(ClientConfig config)
    {
        return HazelcastClient.newHazelcastClient(config);
    }


    protected ClientConfig createConfig(String configFile) throws IOException
    {
        return new ClientConfigBuilder(configFile).build();
    }
}
