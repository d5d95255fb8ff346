/*
 * Exposes the Hazelcast instance held by the injected ClusterService as a Spring bean, so other
 * beans can be wired with HazelcastInstance directly. Because isSingleton returns true, Spring
 * calls getObject once and reuses the instance it gets.
 */
package com.sysavio.neptune.sso.cluster;

import com.ericsson.cms.neptune.cluster.service.impl.ClusterService;
import com.hazelcast.core.HazelcastInstance;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Factory bean that returns an instance of {@link HazelcastInstance} for Spring injection.
 */
public class HazelcastInstanceFactory 
        implements InitializingBean, FactoryBean<HazelcastInstance>  {
    private ClusterService clusterService;
    
    @Override
    public void afterPropertiesSet() throws Exception {
    }

    @Override
    public HazelcastInstance getObject() throws Exception {
        return clusterService.getInstance();
    }

    @Override
    public Class<?> getObjectType() {
        return HazelcastInstance.class;
    }

    @Override
    public boolean isSingleton() {
        return true;
    }

    /**
     * getObject dereferences this field, so it must be injected before Spring asks the factory for
     * its object.
     */
    @Autowired
    public void setClusterService(ClusterService clusterService) {
        this.clusterService = clusterService;
    }
}
