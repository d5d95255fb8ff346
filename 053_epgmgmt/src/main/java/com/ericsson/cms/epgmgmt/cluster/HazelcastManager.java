/*
 * Owns the EPG node's Hazelcast instance and hands out the cluster objects the module shares by
 * name: two pub/sub topics, three job queues, named locks and a token map. start() must run first.
 * It builds the instance from HazelcastConfig through the cluster service, then creates both
 * topics and registers the wrapped listeners that the two setters stored. Each registration id is
 * kept so stop() can detach those listeners before it destroys the topics. The token map works as
 * a cluster-wide lease: a key maps to the member that holds it, with a time-to-live so the lease
 * lapses on its own.
 */
package com.ericsson.cms.epgmgmt.cluster;

import com.ericsson.cms.epgmgmt.cluster.listener.HazelcastTopicMessageListenerWrapper;
import com.ericsson.cms.epgmgmt.cluster.message.TaskJobTopicMessage;
import com.ericsson.cms.epgmgmt.cluster.message.TaskTopicMessage;
import com.ericsson.cms.epgmgmt.job.data.JobEntry;
import com.ericsson.cms.epgmgmt.service.LifeCycle;
import com.ericsson.cms.neptune.cluster.service.IClusterService;
import com.ericsson.cms.neptune.cluster.service.impl.ClusterService;
import com.hazelcast.config.Config;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.hazelcast.core.IMap;
import com.hazelcast.core.IQueue;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Member;
import com.hazelcast.core.MessageListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Manages the EPG Hazelcast instance, its topics, queues, locks and the token map.
 */
public class HazelcastManager implements LifeCycle {
	/**
	 * Converts token lifetimes given in seconds into the milliseconds passed to putIfAbsent.
	 */
	private static final int SECOND_IN_MILLI = 1000;

	/**
	 * Pause in milliseconds between checks of the token holder; with 5 retries, a failed
	 * acquisition waits about one second in total.
	 */
	private static final int SLEEP_TIME = 200;

	private static final int RETRY_TIMES = 5;
	
	public static final String TOPIC_EPG_TASK = "epg-task";
	
	public static final String TOPIC_EPG_TASKJOB = "epg-taskjob";
	
	public static final String TOPIC_CRAWER = "epg-crawler";

	public static final String EPG_TOKEN_MAP_KEY = "epg-token";

	private static final String EPG_JOB_QUEUE_KEY = "epg-job-queue";

	private static final String EPG_JOB_RETRY_QUEUE_KEY = "epg-job-retry-queue";

	private static final String EPG_CANCELLED_JOB_QUEUE_KEY = "epg-cancelled-job-queue";

	private static final String EPG_JOB_RECOVERY_LOCK_KEY = "epg-job-recovery-lock";

	/**
	 * Default token lifetime in seconds: 2 * 60 * 60 = 7200, that is two hours.
	 */
	public static final long DEFAULT_TIMEOUT = 2 * 60 * 60L;
	
	private static Logger logger = LoggerFactory.getLogger(HazelcastManager.class);
	
	private HazelcastConfig config;

	private HazelcastInstance instance;
	
	private ITopic<TaskTopicMessage> taskTopic;

	private ITopic<TaskJobTopicMessage> taskJobTopic;
	
	/**
	 * The setters fill these wrappers before start(), and stop() reuses them to remove the same
	 * registrations.
	 */
	private List<HazelcastTopicMessageListenerWrapper<TaskTopicMessage>> taskTopicListeners = new ArrayList<HazelcastTopicMessageListenerWrapper<TaskTopicMessage>>();
	
	private List<HazelcastTopicMessageListenerWrapper<TaskJobTopicMessage>> taskJobTopicListeners = new ArrayList<HazelcastTopicMessageListenerWrapper<TaskJobTopicMessage>>();
	
	/**
	 * Creates the instance only once, and later calls keep the existing one. An
	 * IllegalStateException whose cause reports no matching network interface is logged with a
	 * hint about the host ip setting and then rethrown. An IOException from reading the config is
	 * wrapped in an IllegalStateException.
	 */
	private void initInstance() {
		if (instance == null) {
			try {
				Config hazelcastConfig = config.toConfig();
				
				IClusterService clusterService = new ClusterService(hazelcastConfig);
				clusterService.start();
				instance = clusterService.getInstance();
			} catch (IllegalStateException e) {
				if (e.getCause() != null && StringUtils.contains(e.getCause().getMessage(), "No matching network interface found")) {
					logger.error("No matching network interface found, please see 'hazelcast.host.ip' in /opt/sysavio/cms/conf/epgmgmt/hazelcast-epg.properties");
				}
				throw e;
			} catch (IOException e) {
				throw new IllegalStateException("Cannot init EPG Hazelcast config", e);
			}
		}
	}
	
	public boolean acquireToken(String key) {
		return acquireToken(key, DEFAULT_TIMEOUT);
	}

	/**
	 * Tries to take the token for key for expireTime seconds. If another member holds it, up to
	 * RETRY_TIMES rounds follow: the holder is read, and if it has left the cluster its entry is
	 * removed only while it still names that member, then the lock is tried again. The call
	 * returns false at once if the entry is no longer a Member, for example because it expired or
	 * was released between checks. It also returns false after all rounds fail, or when
	 * interrupted, in which case the interrupt flag is restored.
	 */
	public boolean acquireToken(String key, long expireTime) {
		boolean success = lockToken(key, expireTime, getLocalServer());
		if (success) {
			return true;
		}
		
		int retry = RETRY_TIMES;
		
		for (int i = 0; i < retry; i++) {
			//check the member currently holding the token
			Object obj = instance.getMap(EPG_TOKEN_MAP_KEY).get(key);
			if (!(obj instanceof Member)) {
				success = false;
				break;
			}
			
			Member remoteServer = (Member) obj;
			//check if the server work
			boolean crashed = !isRemoteSeverWork(remoteServer);
			
			if (crashed) {
				logger.warn("\tthe remote server is crashed");
				instance.getMap(EPG_TOKEN_MAP_KEY).remove(key, remoteServer);
				success = lockToken(key, expireTime, getLocalServer());
				if (success) {
					return success;
				}
			}
			
			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				logger.warn("getToken", e);
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		return success;
	}
	
	/**
	 * The remove is conditional: the entry goes only if this member holds it, so a token that
	 * another member has taken over is left alone.
	 */
	public void releaseToken(String key) {
		instance.getMap(EPG_TOKEN_MAP_KEY).remove(key, getLocalServer());
	}
	
	/**
	 * putIfAbsent stores this member with a time-to-live of expireTime seconds; for example, 7200
	 * becomes 7,200,000 ms. If the existing holder is already this member, the entry is rewritten
	 * to renew its time-to-live and the call succeeds, so a member can re-acquire a token it
	 * holds. Otherwise success means no holder existed.
	 */
	private boolean lockToken(String key, long expireTime, Member selfServer) {
		Object old = instance.getMap(EPG_TOKEN_MAP_KEY).putIfAbsent(key, selfServer, expireTime * SECOND_IN_MILLI, TimeUnit.MILLISECONDS);
		
		if (old != null && old.equals(getLocalServer())) {
			instance.getMap(EPG_TOKEN_MAP_KEY).put(key, selfServer, expireTime, TimeUnit.SECONDS);
			return true;
		}
		
		return old == null;
	}
	
	
	/**
	 * A member counts as working only while it appears in the current cluster member set;
	 * acquireToken uses this to spot a holder that has left.
	 */
	public boolean isRemoteSeverWork(Member  remoteServer) {
		Set<Member> members = instance.getCluster().getMembers();
		boolean find = false;
		for (Member m: members) {
			if (m.equals(remoteServer)) {
				find = true;
				break;
			}
		}
		return find;
	}

	public void setTaskTopicListeners(List<MessageListener<TaskTopicMessage>> listeners) {
		this.taskTopicListeners.clear();
		for (MessageListener<TaskTopicMessage> messageListener : listeners) {
			this.taskTopicListeners.add(new HazelcastTopicMessageListenerWrapper<TaskTopicMessage>(messageListener));
		}
	}
	
	public void setTaskJobTopicListeners(List<MessageListener<TaskJobTopicMessage>> listeners) {
		this.taskJobTopicListeners.clear();
		for (MessageListener<TaskJobTopicMessage> messageListener : listeners) {
			this.taskJobTopicListeners.add(new HazelcastTopicMessageListenerWrapper<TaskJobTopicMessage>(messageListener));
		}
	}
	
	/**
	 * Registers each wrapped listener and stores the returned registration id in its wrapper so
	 * destroyTopic can remove it later; a null list registers nothing.
	 */
	private <T> ITopic<T> initTopic(String topicName, List<HazelcastTopicMessageListenerWrapper<T>> listeners) {
		ITopic<T> topic = instance.getTopic(topicName);
		if (listeners != null) {
			for (HazelcastTopicMessageListenerWrapper<T> listenerWrapper : listeners) {
				String regId = topic.addMessageListener(listenerWrapper.getListener());
				listenerWrapper.setRegistrationId(regId);
			}
		}
		return topic;
	}

	private <T> void destroyTopic(ITopic<T> topic, List<HazelcastTopicMessageListenerWrapper<T>> listeners) {
		if (listeners != null) {
			for (HazelcastTopicMessageListenerWrapper<T> listenerWrapper : listeners) {
				topic.removeMessageListener(listenerWrapper.getRegistrationId());
			}
		}
		topic.destroy();
	}

	/**
	 * Matches members by the host address of their socket address and ignores the port, so any
	 * member on that IP counts.
	 */
	public boolean isRemoteServerUp(String ip) {
		Set<Member> members = instance.getCluster().getMembers();
		boolean find = false;
		for (Member m: members) {
			if (StringUtils.equals(m.getSocketAddress().getAddress().getHostAddress(), ip)) {
				find = true;
				break;
			}
		}
		return find;	
	}
	
	/**
	 * Returns the first member whose host address equals ip, or null if none does.
	 */
	public Member getMember(String ip) {
		Set<Member> members = instance.getCluster().getMembers();
		for (Member m: members) {
			if (StringUtils.equals(m.getSocketAddress().getAddress().getHostAddress(), ip)) {
				return m;
			}
		}
		return null;	
	}

	public ITopic<TaskTopicMessage> getTaskTopic() {
		return taskTopic;
	}

	public ITopic<TaskJobTopicMessage> getTaskJobTopic() {
		return taskJobTopic;
	}
	
	public IMap<String, Object> getTokenMap() {
		return instance.getMap(EPG_TOKEN_MAP_KEY);
	}

	/**
	 * Unlike the queue and map getters, this checks that start() has created the instance and
	 * throws IllegalStateException if it has not.
	 */
	public ILock getJobRecoveryLock() {
		if (instance == null) {
			throw new IllegalStateException("Hazelcast Manager is not initialized yet!");
		}
		return instance.getLock(EPG_JOB_RECOVERY_LOCK_KEY);
	}
	
	public IQueue<JobEntry> getJobQueue() {
		return instance.getQueue(EPG_JOB_QUEUE_KEY);
	}

	public IQueue<JobEntry> getRetryQueue() {
		return instance.getQueue(EPG_JOB_RETRY_QUEUE_KEY);
	}

	public IQueue<String> getCancelledQueue() {
		return instance.getQueue(EPG_CANCELLED_JOB_QUEUE_KEY);
	}
	
	public Member getLocalServer() {
		return instance.getCluster().getLocalMember();
	}
	
	public String getLocalIpAddressFromClusterList() {
		return getLocalServer().getSocketAddress().getAddress().getHostAddress();
	}

	public boolean isActive() {
		return instance != null && instance.getLifecycleService().isRunning();
	}

	/**
	 * Treats the first member yielded by the cluster's member set as master; this node is master
	 * only when it is that member.
	 */
	public boolean isMaster() {
		return instance.getCluster().getMembers().iterator().next().equals(getLocalServer());
	}
	
	public ILock getPartnerLock(String partnerId) {
		if (instance == null) {
			throw new IllegalStateException("Hazelcast Manager is not initialized yet!");
		}
		return instance.getLock(partnerId);
	}
	
	public HazelcastInstance getHazelcastInstance() {
		return this.instance;
	}
	
	/**
	 * The instance must exist before the topics are created, because initTopic fetches them from
	 * it. Listeners must be set before this call, or they are not registered.
	 */
	@Override
	public void start() {
		logger.info("Starting the EPG Hazelcast Service...");
		initInstance();
		taskTopic = initTopic(TOPIC_EPG_TASK, taskTopicListeners);
		taskJobTopic = initTopic(TOPIC_EPG_TASKJOB, taskJobTopicListeners);
		logger.info("EPG Hazelcast Service is started now.");
	}

	/**
	 * Topics are torn down only while the instance is running, and the instance itself is not shut
	 * down here.
	 */
	@Override
	public void stop() {
		if (instance.getLifecycleService().isRunning()) {
			destroyTopic(taskTopic, taskTopicListeners);
			destroyTopic(taskJobTopic, taskJobTopicListeners);
		}
	}

	@Autowired
	public void setConfig(HazelcastConfig config) {
		this.config = config;
	}

}
