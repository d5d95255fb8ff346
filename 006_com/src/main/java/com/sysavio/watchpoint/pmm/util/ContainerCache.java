/*
 * Keeps an in-memory map of containers keyed by serializable ids and exposes it as a lazily
 * created singleton cache service. Starting it creates a single-thread scheduler and queues one
 * background task. That task looks up the partner management service and adds every active partner
 * under its container context id. Because of this, start returns before the map is filled, and
 * lookups made early can miss. add, get, getKeys, remove and count all act directly on the one
 * concurrent map.
 */
package com.sysavio.watchpoint.pmm.util;

import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.CacheService;
import com.sysavio.workflow.core.service.cache.ICacheService;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public class ContainerCache extends CacheService<IContainer> {

    private static String SERVICE_NAME = "Container Cache";
    private static int THREAD_FACTORY_THREAD_COUNT = 1;
    /**
     * Passed to the superclass constructor together with the service name; this class itself never
     * checks the map size against it.
     */
    public static int MAX_CONTAINER_COUNT = 5000;
    
    private Logger logger = Logger.getLogger(ContainerCache.class);

    private static ICacheService<IContainer> instance;

    private ScheduledThreadPoolExecutor executor;

    /**
     * A ConcurrentHashMap, so the background loader and callers can use it at the same time; it
     * rejects null keys and values with a NullPointerException.
     */
    private Map<Serializable, IContainer> containerMap = new ConcurrentHashMap<Serializable, IContainer>();


    protected ContainerCache() {
        super(SERVICE_NAME, MAX_CONTAINER_COUNT);       
    }

    public synchronized static ICacheService<IContainer> getInstance() {
        if (instance == null){
            instance = new ContainerCache();
        }
        return instance;
    }


    @Override
    public void start() {

        super.start();
        logger.debug("Starting Container Cache service.");
        logger.debug("Loading partners and services in the background now.");
        // Created here rather than in the constructor, so populatePartners, which schedules on it,
        // can only run after start.
        executor = new ScheduledThreadPoolExecutor(THREAD_FACTORY_THREAD_COUNT);
        populatePartners();
        logger.debug("Done starting the cache.");
    }

    @Override
    public void stop() {
        executor.shutdown();
    }


	private List<Partner> populatePartners() {
		Callable<List<Partner>> starterThread = new Callable<List<Partner>>() {
            @Override
            public List<Partner> call() throws Exception {
                try {
                IPartnerManagement partnerMgr = ServiceRegistry.getDefault().lookup(
                        IPartnerManagement.class);
                List<Partner> partners = partnerMgr.getAllActivePartners();                
                logger.info("Got " + partners.size() + " partners from db.");
                for (Partner p : partners) {
                    add(p.getContainerContextId(), p);
                }
                return partners;
                } catch (Exception e) {
                    logger.error("Failed to load partners into the container cache.", e);
                    throw e;
                }
            }
        };

        // A zero delay runs the load as soon as the single worker thread is free; any failure is
        // logged inside the task itself.
        executor.schedule(starterThread, 0, TimeUnit.MILLISECONDS);
        return null;
	}

	@Override
	public void add(Serializable key, IContainer entity) {
		containerMap.put(key, entity);
	}

	public int count() {
		return containerMap.size();
	}

	@Override
	public IContainer get(Serializable key) {
		return containerMap.get(key);
	}

	@Override
	public Collection<Serializable> getKeys() {
		// Returns the map's live key view, so later adds and removes show through it.
		return containerMap.keySet();
	}

	@Override
	public void remove(Serializable key) {
		containerMap.remove(key);
		
	}
	

}
