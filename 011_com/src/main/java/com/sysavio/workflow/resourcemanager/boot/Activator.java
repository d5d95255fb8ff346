package com.sysavio.workflow.resourcemanager.boot;

import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.dao.hibernate.HibernateUtil;
import com.sysavio.workflow.resourcemanager.ResourceManagement;
import com.sysavio.workflow.resourcemanager.ResourceManager;
import com.sysavio.workflow.resourcemanager.ResourceManagerContext;
import com.sysavio.workflow.resourcemanager.RoleValidityService;
import com.sysavio.workflow.resourcemanager.UserValidityService;

import org.hibernate.SessionFactory;

/**
 * Starts up the "in-process" ResourceManager Service and sets 
 * up the container
 *
 */
public class Activator {

    public void start() {
        SessionFactory sessionFactory = HibernateUtil.getSessionFactory();
        // The manager is started before it is registered, so lookups never get a manager that has
        // not started.
        ResourceManagement rm = new ResourceManager(new ResourceManagerContext(sessionFactory));
        rm.start();
        ServiceRegistry.getDefault().register("ResourceManager", rm);
        // The Neptune user and role managers ask these to veto changes that would take the
        // UserTasks permission from a human resource's user.
        ServiceRegistry.getDefault().register("UserValidityService", new UserValidityService());
        ServiceRegistry.getDefault().register("RoleValidityService", new RoleValidityService());
        
    }

    public void stop() {
        ServiceRegistry registry = ServiceRegistry.getDefault();
        registry.unregister("UserValidityService");
        registry.unregister("RoleValidityService");
        // Lookup is by type while start registers under a name, so stop finds whatever
        // ResourceManagement is registered.
        ResourceManagement rm = registry.lookup(ResourceManagement.class);
        if (rm != null) {
            // The manager is unregistered before it stops, so no new lookup gets a manager that is
            // shutting down.
            registry.unregister(rm);
            rm.stop();
        }
    }
}
