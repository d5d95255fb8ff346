/*
 * Submits Callables to a named Hazelcast executor taken from the injected cluster service, either
 * singly through SchedulerUtils or to every member at once. setClusterService must be called
 * before start, which registers the executor's pool size and then obtains the executor. schedule
 * and scheduleMulti throw IllegalStateException before start and after stop.
 */
package com.ericsson.cms.neptune.cluster.service.impl;

import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.IDistributedSchedulerService;
import com.ericsson.cms.neptune.cluster.task.MultiFuture;
import com.ericsson.cms.neptune.cluster.util.SchedulerUtils;
import com.hazelcast.config.ExecutorConfig;
import com.hazelcast.core.IExecutorService;

import java.util.Collection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.Validate;

public class DistributedScheduler<T> implements IDistributedSchedulerService<T>
{

    private final String name;
    /**
     * Thread pool size given to the executor config; defaults to 1.
     */
    private final int size;
    private IExecutorService executor;
    private IClusterService clusterService;

    public DistributedScheduler(String name)
    {
        this(name, 1);
    }

    public DistributedScheduler(String name, int size)
    {
        this.name = name;
        this.size = size;
    }

    public Future<T> schedule(Callable<T> callable)
    {
        if(executor == null)
        {
            throw new IllegalStateException("Scheduler " + name + " has not started");
        }
        // Passes the executor through getExecutor, so a subclass overriding that method changes
        // where single tasks go.
        return SchedulerUtils.submitTask(callable, getExecutor(), clusterService);
    }

    public Future<Collection<T>> scheduleMulti(Callable<T> callable)
    {
        if(executor == null)
        {
            throw new IllegalStateException("Scheduler " + name + " has not started");
        }
        // submitToAllMembers yields one future per member; those futures are handed to
        // MultiFuture, which is returned as the future of the whole collection.
        return new MultiFuture<T>(executor.<T>submitToAllMembers(callable).values());
    }

    @PostConstruct
    public void start()
    {
        Validate.notNull(clusterService, "clusterService cannot be null");
        ExecutorConfig ec = new ExecutorConfig(name, size);
        // Adding the config before looking up the executor lets the executor created under this
        // name pick up the pool size.
        clusterService.getInstance().getConfig().addExecutorConfig(ec);
        executor = clusterService.getInstance().getExecutorService(name);

    }

    @PreDestroy
    public void stop() 
    {
        // Only drops the reference, which makes later schedule calls fail; shutdown is not called
        // on the executor.
        executor = null;
    }

    public String getServiceName()
    {
        return name;
    }

    protected IExecutorService getExecutor()
    {
        return executor;
    }
    
    public void setClusterService(IClusterService clusterService)
    {
        this.clusterService = clusterService;
    }
    
    protected IClusterService getClusterService()
    {
        return clusterService;
    }
}
