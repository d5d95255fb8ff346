/*
 * Starts the Hazelcast cluster service once, when the class is loaded, through the shared manager.
 * It publishes the member list in the CLUSTER_MEMBERS system property and registers the local
 * member with Consul, using an HTTP health check against the cluster REST endpoint. A registration
 * failure is only logged. Any other throwable is rethrown, so class initialization fails and later
 * uses of the class get NoClassDefFoundError. The initialization command itself does no work and
 * only reports success.
 */
package com.ericsson.cms.resource.initialization;

import com.ericsson.cms.prepack.cache.service.IHazelCastManager;
import com.ericsson.cms.prepack.cache.utilities.DistributedCacheUtil;
import com.ericsson.cms.prepack.workflow.service.HazelCastService;
import com.ericsson.com.service.definition.ServiceBuilder;
import com.ericsson.com.service.definition.ServiceDefinition;
import com.ericsson.com.service.registration.ConsulAgentServiceRegistration;
import com.ericsson.com.service.registration.ServiceRegistrationException;
import com.hazelcast.core.HazelcastInstance;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.AbstractInitializationStrategy;
import com.sysavio.workflow.resourcemanager.mgmt.initialization.ResourceInitializationEvent;

import java.net.InetSocketAddress;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class PrepackClusterInitializationStrategy extends AbstractInitializationStrategy {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(PrepackClusterInitializationStrategy.class));
	
	private static final String SERVICE_NAME = "prepack-cluster";
	private static final String HAZELCAST_CLUSTER_SERVICE = "/hazelcast/rest/clusters";
    static {
        try {
            logger.info("Starting hazelcast cluster service...");
            
            IHazelCastManager hzMgr = HazelCastService.getService().getHazelCastManager();
            hzMgr.startHzCluserService();
            HazelcastInstance hzInstance = hzMgr.getHzcastInstance();
            
            String members = DistributedCacheUtil.getClusterMembers(hzInstance);
            // Set before registration, so the member list is published even if the Consul step
            // fails.
            System.setProperty("CLUSTER_MEMBERS", members);

            logger.info("Hazelcast cluster service startup done...");

            registerClusterForHealthyChecking(hzInstance);
            
        } catch (ServiceRegistrationException e) {
            logger.error(e.getMessage());
        } catch (Throwable t) {
            logger.error("Unexpected error detected while startup hazelcast cluster service.", t);
            throw t;
        }
    }

    private static void registerClusterForHealthyChecking(HazelcastInstance hzInstance)
            throws ServiceRegistrationException {
        InetSocketAddress socketAddr = hzInstance.getCluster().getLocalMember().getInetSocketAddress();

        String ipAddr = socketAddr.getAddress().getHostAddress();
        String port = String.valueOf(socketAddr.getPort());
        
        if(!StringUtils.isEmpty(ipAddr) && !StringUtils.isEmpty(port)) {
            ServiceDefinition clusterService = new ServiceBuilder().serviceName(SERVICE_NAME)
                .Id((SERVICE_NAME + "-" + ipAddr + "-" + port).replace(".", "-"))
                .address(ipAddr).port(socketAddr.getPort())
                .tags(new String[] { "service", "prepack" }).build();
            
            String hzClusterQueryURL = "http://" + ipAddr + ":" + port + HAZELCAST_CLUSTER_SERVICE;
            // register with consul client
            ConsulAgentServiceRegistration.registerServiceWithHttpCheck(
                    clusterService, hzClusterQueryURL, 90); 
        } else {
            logger.error("cannot get ip/port information from hz local member!");
        }
    }
	
	
	@Override
	protected Runnable getInitializationCommand() {
		return new Runnable() {
			public void run() {
						// Inside the anonymous class this is the Runnable, so the event's source
						// is the Runnable and not the strategy; getResource still resolves to the
						// outer strategy.
						fireInitializationSuccessEvent(new ResourceInitializationEvent(this, getResource()
								,"Initialization success"));
			}
		};
	}

	@Override
	protected long getInitializationRetryDelay() {
		return 10;
	}

}
