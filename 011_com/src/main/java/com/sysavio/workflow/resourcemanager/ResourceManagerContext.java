/*
 * Holds the resource manager's shared in-memory state and the persistence helpers that keep it in
 * step with the database. The state is maps of resource and group containers, resource types and a
 * token-to-group lookup for queued tokens. The constructor builds the lifecycle, state, validator,
 * queue and event-handler helpers with this same context, so they all read and change the same
 * maps. The store methods update an entity through the Hibernate DAO in its own transaction and
 * put the returned entity back into its container. The constructor does not set manager or
 * mediator, yet the event handler calls both.
 */
package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.core.event.IMediator;
import com.sysavio.workflow.pluginmanager.PluginManagement;
import com.sysavio.workflow.resourcemanager.dataaccess.DataAccessObjectFactory;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.ResourceGroupDAI;
import com.sysavio.workflow.resourcemanager.dataaccess.hibernate.HibernateDAOFactory;
import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceGroup;
import com.sysavio.workflow.resourcemanager.entities.ResourceType;
import com.sysavio.workflow.resourcemanager.entities.ResourceUser;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.jbpm.graph.exe.Token;

public final class 
ResourceManagerContext {
    
    private static final Logger logger = Logger.getLogger(ResourceManagerContext.class);

    ResourceManager manager;
        
    IMediator mediator;

    //todo private??
    private SessionFactory sessionFactory;

    DataAccessObjectFactory daoFactory;
            
    PluginManagement pluginManager;
        
    IAllocationKeyService allocationKeyService;
	
	/**
	 * Resource containers keyed by resource id; the store methods and findResourceByToken look
	 * resources up here.
	 */
	Map<Long, ResourceContainer> resources = new HashMap<Long, ResourceContainer>();
	
	/**
	 * Resource group containers keyed by group id, the id that queuedTokenLookup values point to.
	 */
	Map<Long, ResourceGroupContainer> resourceGroups = new HashMap<Long, ResourceGroupContainer>();
		
	Map<Long, ResourceType> resourceTypes = new HashMap<Long, ResourceType>();
	
	Map<Long, ResourceType> inactiveResourceTypes = new HashMap<Long, ResourceType>();
	
	// Lookup table for faster Token deletion (from Queue).
	// key is the Token id. The value is the resource group id
	Map<Long, Long> queuedTokenLookup = new HashMap<Long, Long>();

    // The number of current active system resources.
    int numOfActiveSystemResources = -1;
    // The number of current active human resources.
    int numOfActiveHumanResources = -1;
	
	ResourceManagerLifeCycleManager lifeCycleManager;
		
	ResourceStateManager stateManager;
	
	ResourceManagerValidator validator;
	
	ResourceQueueManager queueManager;
	
	ResourceManagerEventHandler eventHandler;
	

	/**
	 * The helpers get this context before sessionFactory and daoFactory are assigned, so those
	 * fields are still null while the helper constructors run.
	 */
	public
	ResourceManagerContext(final SessionFactory sessionFactory) {
	    lifeCycleManager = new ResourceManagerLifeCycleManager(this);
	    stateManager = new ResourceStateManager(this);
	    validator = new ResourceManagerValidator(this);
	    queueManager = new ResourceQueueManager(this);
	    eventHandler = new ResourceManagerEventHandler(this);
		allocationKeyService = new AllocationKeyService();
        this.sessionFactory = sessionFactory;
        this.daoFactory = new HibernateDAOFactory(sessionFactory);
	}

	Session getCurrentSession() {
	    return sessionFactory.getCurrentSession();
	}

	/**
	 * A failed rollback is logged and swallowed, so the store methods still reach their own error
	 * logging instead of throwing the rollback failure.
	 */
	void rollbackTransaction(final Transaction transaction) {
	  try {
	      transaction.rollback();
	  } catch (final RuntimeException ex) {
	      logger.error("Failed to roll back the transaction.", ex);
	  }
	}
	
	/**
	 * Scans every resource in turn and builds a ResourceUser from the token id so that the user
	 * set's contains check does the matching; returns the first match found, or null if no
	 * resource lists that token.
	 */
	ResourceContainer findResourceByToken(final long tokenId) {
		ResourceContainer match = null;
		final ResourceUser user = new ResourceUser(tokenId);
		for (final ResourceContainer container : this.resources.values()) {
			final Resource resource = container.getResource();
			if (resource.getUsers().contains(user)){
				match = container;
				break;
			}
		}
		
		return match;
	}
	
	/**
	 * The resourceId must be a key in resources, otherwise container is null and getResource
	 * throws before any transaction starts.
	 */
	void
	storeResource(final long resourceId) {
        final Session currentSession = getCurrentSession();
        final ResourceDAI resDAI = this.daoFactory.getResourceDAO();
        final ResourceContainer container = this.resources.get(resourceId);
        final Resource resource = container.getResource();
        
        try {
            currentSession.beginTransaction();
            // The DAO's returned object replaces the one in the container, so later reads use what
            // update produced.
            final Resource updatedResource = resDAI.update(resource);
            container.setResource(updatedResource);
            currentSession.getTransaction().commit();
        } catch (final RuntimeException ex) {
            rollbackTransaction(currentSession.getTransaction());
            final String msg = "Failed to internally update Resource[id=" + resource.getId() + "]: " 
                + resource.getName() + ", the object in memory is different from the DB.";
            logger.error(msg, ex);
        }
	}

    void
    storeResourceGroup(final long resourceGroupId) {
        final Session currentSession = getCurrentSession();
        final ResourceGroupDAI rgDAI = this.daoFactory.getResourceGroupDAO();
        final ResourceGroupContainer container = this.resourceGroups.get(resourceGroupId);
        final ResourceGroup group = container.getResourceGroup();
        
        try {
            currentSession.beginTransaction();
            final ResourceGroup updatedGroup = rgDAI.update(group);
            container.setResourceGroup(updatedGroup);
            currentSession.getTransaction().commit();
        } catch (final Exception ex) {
            rollbackTransaction(currentSession.getTransaction());
            final String msg = "Failed to internally update ResourceGroup[id=" + group.getId() + "]: " 
                + group.getName() + ", the object in memory is different from the DB.";
            logger.error(msg, ex);
        }
    }

	/**
	 * Writes the resource and then the group in one transaction, so a failure in either rolls back
	 * both. Both ids must be present in their maps.
	 */
	void
	storeResourceAndGroup(final long resourceId, final long resourceGroupId) {
	    final Session currentSession = getCurrentSession();
	    final ResourceGroupDAI rgDAI = this.daoFactory.getResourceGroupDAO();
	    final ResourceDAI resDAI = this.daoFactory.getResourceDAO();
	    
	    final ResourceContainer container = this.resources.get(resourceId);
	    final Resource resource = container.getResource();
	    final ResourceGroupContainer rgContainer = this.resourceGroups.get(resourceGroupId);
	    final ResourceGroup group = rgContainer.getResourceGroup();
	    
	    try {
	        currentSession.beginTransaction();
	        final Resource updatedResource = resDAI.update(resource);
	        final ResourceGroup updatedGroup = rgDAI.update(group);
            // The containers take the DAO results before commit runs, so a failed commit leaves
            // them holding those results even after the rollback.
            container.setResource(updatedResource);
            rgContainer.setResourceGroup(updatedGroup);
            
	        currentSession.getTransaction().commit();
	    } catch (final Exception ex) {
	        rollbackTransaction(currentSession.getTransaction());
	        final String msg = "Failed to internally update Resource[id=" + resource.getId() + "]: " 
                + resource.getName() + " and ResourceGroup[id=" + group.getId() + "]: " + group.getName()
	            + ", the object in memory is different from the DB.";
	        logger.error(msg, ex);
	    }
	}

    public int getNumOfActiveHumanResources() {
        return numOfActiveHumanResources;
    }

    public void setNumOfActiveHumanResources(int numOfActiveHumanResources) {
        this.numOfActiveHumanResources = numOfActiveHumanResources;
    }

    public int getNumOfActiveSystemResources() {
        return numOfActiveSystemResources;
    }

    public void setNumOfActiveSystemResources(int numOfActiveSystemResources) {
        this.numOfActiveSystemResources = numOfActiveSystemResources;
    }

    /**
     * Returns null when the token id is not in queuedTokenLookup, or when the mapped group id has
     * no container in resourceGroups.
     */
    ResourceGroupContainer
    getResourceGroupForToken(final Token token) {
        ResourceGroupContainer container = null;
        final Long resourceGroupId = this.queuedTokenLookup.get(token.getId());
        if (resourceGroupId != null) {
            container = this.resourceGroups.get(resourceGroupId);
        }
        return container;
    }

}
