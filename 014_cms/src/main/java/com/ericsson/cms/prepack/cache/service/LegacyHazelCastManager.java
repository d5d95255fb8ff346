/*
 * Hands out one shared Hazelcast manager that can start an embedded cluster member from a config
 * built by ClusterConfiguration, or connect a client to a running cluster. The client's addresses
 * come from the CLUSTER_MEMBERS system property, or a local fallback when it is unset. After each
 * client connects, the member list reported by the cluster is written back into that property, so
 * the next client starts from the current addresses.
 */
package com.ericsson.cms.prepack.cache.service;

import com.ericsson.cms.prepack.cache.exception.DistributedCacheException;
import com.ericsson.cms.prepack.cache.utilities.ClusterConfiguration;
import com.ericsson.cms.prepack.cache.utilities.DistributedCacheUtil;
import com.hazelcast.client.ClientProperties;
import com.hazelcast.client.HazelcastClient;
import com.hazelcast.config.Config;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;

import java.util.Arrays;

import org.apache.log4j.Logger;

public class LegacyHazelCastManager extends AbstractHazelCastManager {

	private static final Logger logger = Logger.getLogger(LegacyHazelCastManager.class);

	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private LegacyHazelCastManager() {
		logger.info("Legacy Hazelcast manager initialized!!!");
	}

	/**
	 * gets the single instance of HazelCastManager
	 * 
	 * @return single instance of HazelCastManager
	 */
	public static synchronized IHazelCastManager getInstance() {
		// Synchronizing on the class makes the null check and the assignment one step, so two
		// concurrent first calls cannot create two managers.
		if (manager == null) {
			manager = new LegacyHazelCastManager();
		}
		return manager;
	}

	/** (non-Javadoc)
	 * @see com.ericsson.cms.prepack.cache.service.AbstractHazelCastManager#initialize(com.hazelcast.config.Config)
	 */
	@Override
	protected void initialize(Config config) {
		// Starts a member inside this JVM and keeps it in hz.
		hz = Hazelcast.newHazelcastInstance(config);
	}

	/** (non-Javadoc)
	 * @see com.ericsson.cms.prepack.cache.service.AbstractHazelCastManager#getHzcastClient()
	 */
	@Override
	public HazelcastInstance getHzcastClient() {
		ClientProperties prop = null;
		try {
			prop = ClusterConfiguration.createClientProperty();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// getHzcastClient declares no checked exceptions, so this exception reaches callers
			// unchecked.
			throw new DistributedCacheException("Unable to create client property", e);
		}
		String[] clusterMembers = null;
		String clsMbr = System.getProperty("CLUSTER_MEMBERS");
		// For example "a:1,b:2" gives two addresses; an unset or empty property falls back to the
		// single local address.
		if (clsMbr != null && !clsMbr.isEmpty()) {
			clusterMembers = clsMbr.split(",");
		} else {
			clusterMembers = new String[]{"localhost:5722"};
		}
		HazelcastClient client = HazelcastClient.newHazelcastClient(prop, Arrays.asList(clusterMembers));
		// Runs only after the client has connected, so the stored list comes from the live
		// cluster.
		refreshMemebers(client);
		return client;
	}

	/** (non-Javadoc)
	 * @see com.ericsson.cms.prepack.cache.service.AbstractHazelCastManager#readConfig()
	 */
	@Override
	protected Config readConfig() throws DistributedCacheException {
		Config config = null;
		try {
			config = ClusterConfiguration.createClusterConfig("/opt/sysavio/cms/conf/prepack/hazelcast.xml");
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			// Any parse or I/O failure is reported as a DistributedCacheException.
			throw new DistributedCacheException("Unable to create cluster config", e);
		}
		return config;
	}

	private void refreshMemebers(HazelcastClient client) {
		String members = DistributedCacheUtil.getClusterMembers(client);
		if (logger.isDebugEnabled()) {
			logger.debug(new StringBuilder("Refreshed member list: ").append(members).toString());
		}
		// The next getHzcastClient call reads this value back and splits it on commas.
		System.setProperty("CLUSTER_MEMBERS", members);
	}
}
