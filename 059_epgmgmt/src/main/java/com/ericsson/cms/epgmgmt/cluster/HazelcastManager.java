package com.ericsson.cms.epgmgmt.cluster;

import com.ericsson.cms.epgmgmt.cluster.listener.HazelcastTopicMessageListenerWrapper;
import com.ericsson.cms.epgmgmt.cluster.message.CrawlerTopicMessage;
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
 * Owns the single Hazelcast instance, the three topics with their listeners, the job queues, the
 * locks and the per-partner token map. Listener setters must run before start(), because topics
 * register only the listeners present at that time.
 */
public class HazelcastManager implements LifeCycle {

	/**
	 * the SECOND_IN_MILLI is defined for token take
	 */
	private static final int SECOND_IN_MILLI = 1000;
	/** the SLEEP_TIME for token take */
	private static final int SLEEP_TIME = 200;
	/** the RETRY_TIMES for token take */
	private static final int RETRY_TIMES = 5;

	// Topics
	/** the topic name */
	public static final String TOPIC_EPG_TASK = "epg-task";

	/** the taskjob topic name */
	public static final String TOPIC_EPG_TASKJOB = "epg-taskjob";

	/** the crawler topic name */
	public static final String TOPIC_CRAWER = "epg-crawler";

	/** the EPG token map key */
	public static final String EPG_TOKEN_MAP_KEY = "epg-token";

	// Queues
	private static final String EPG_JOB_QUEUE_KEY = "epg-job-queue";

	private static final String EPG_JOB_RETRY_QUEUE_KEY = "epg-job-retry-queue";

	private static final String EPG_CANCELLED_JOB_QUEUE_KEY = "epg-cancelled-job-queue";

	private static final String EPG_JOB_RECOVERY_LOCK_KEY = "epg-job-recovery-lock";

	/**
	 * In seconds: 2 * 60 * 60 = 7200, two hours.
	 */
	public static final long DEFAULT_TIMEOUT = 2 * 60 * 60;

	// Logger
	private static Logger logger = LoggerFactory.getLogger(HazelcastManager.class);

	private HazelcastConfig config;
	private HazelcastInstance instance;

	private ITopic<TaskTopicMessage> taskTopic;
	private ITopic<TaskJobTopicMessage> taskJobTopic;
	private ITopic<CrawlerTopicMessage> crawlerTopic;

	private List<HazelcastTopicMessageListenerWrapper<TaskTopicMessage>> taskTopicListeners =
			new ArrayList<HazelcastTopicMessageListenerWrapper<TaskTopicMessage>>();
	private List<HazelcastTopicMessageListenerWrapper<TaskJobTopicMessage>> taskJobTopicListeners =
			new ArrayList<HazelcastTopicMessageListenerWrapper<TaskJobTopicMessage>>();
	private List<HazelcastTopicMessageListenerWrapper<CrawlerTopicMessage>> crawlerTopicListeners =
			new ArrayList<HazelcastTopicMessageListenerWrapper<CrawlerTopicMessage>>();

	/**
	 * creates and starts the Hazelcast instance if not yet done
	 */
	private void initInstance() {
		// A second call keeps the existing instance.
		if (instance == null) {
			try {
				Config hazelcastConfig = config.toConfig();
				IClusterService clusterService = new ClusterService(hazelcastConfig);
				clusterService.start();
				instance = clusterService.getInstance();
			} catch (IllegalStateException e) {
				if (e.getCause() != null
						&& StringUtils.contains(e.getCause().getMessage(), "No matching network interface found"))
					logger.error("No matching network interface found, please see 'hazelcast.host.ip' in /opt/sysavio/cms/conf/epgmgmt/hazelcast-epg.properties");
			    // The extra log is only a hint; the exception is rethrown in every case.
			    throw e;
            } catch (IOException e) {
	            // Config I/O errors are wrapped so that start() fails with one unchecked type.
	            throw new IllegalStateException("Cannot init EPG Hazelcast config", e);
            }
		}
	}

	/**
	 * acquire token according token key
	 * @param key the partner id
	 * @return true/false
	 */
	public boolean acquireToken(String key) {
		return acquireToken(key, DEFAULT_TIMEOUT);
	}

	/**
	 * acquire token according token key and expire time
	 * @param key the partner id
	 * @param expireTime the expire time
	 * @return true or false
	 */
	public boolean acquireToken(String key, long expireTime) {
		// Each token is an entry in the token map, keyed by partner id, that holds the owning
		// Member and has a TTL. The first attempt either takes a free key or renews a key this
		// member already holds.
		boolean success = lockToken(key, expireTime, getLocalServer());
		if (success)
			return true;
		// Up to 5 rounds, 200 ms apart, so about one second in all. If the entry is gone or holds
		// no Member, the loop stops and returns false without another lock attempt.
		int retry = RETRY_TIMES;
		for (int i = 0; i < retry; i++) {
			Object obj = instance.getMap(EPG_TOKEN_MAP_KEY).get(key);
			if (!(obj instanceof Member)) {
				success = false;
				break;
			}
			Member remoteServer = (Member) obj;
			boolean crashed = !isRemoteSeverWork(remoteServer);
			if (crashed) {
				logger.warn("\tthe remote server is crashed");
				// The two-argument remove deletes the entry only while it still maps to that dead
				// member. A token taken in the meantime by another node is kept.
				instance.getMap(EPG_TOKEN_MAP_KEY).remove(key, remoteServer);
				success = lockToken(key, expireTime, getLocalServer());
				if (success)
					return success;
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
	 * release token according token
	 * @param key the partner id
	 */
	public void releaseToken(String key) {
		// The conditional remove releases the token only when the local member holds it.
		instance.getMap(EPG_TOKEN_MAP_KEY).remove(key, getLocalServer());
	}

	/**
	 *  lock token according token key
	 * @param key the partner id.
	 * @param selfServer the local Member
	 * @return the suecess of lock
	 */
	private boolean lockToken(String key, long expireTime, Member selfServer) {
		// The TTL is expireTime seconds converted to milliseconds, e.g. the default 7200 becomes
		// 7,200,000 ms.
		Object old = instance.getMap(EPG_TOKEN_MAP_KEY).putIfAbsent(key, selfServer, expireTime * SECOND_IN_MILLI,
				TimeUnit.MILLISECONDS);
		if (old != null) {
			if (old.equals(getLocalServer())) {
				// The key is already held by this member, so re-putting it restarts the TTL for
				// the same duration, given in seconds.
				instance.getMap(EPG_TOKEN_MAP_KEY).put(key, selfServer, expireTime, TimeUnit.SECONDS);				
				return true;
			}
		} else {
			return true;
		}

		return false;
	}

	/**
	 * check remote sever is work or not if in cluster
	 * @param remoteServer the remote server node
	 * @return true or false
	 */
	public boolean isRemoteSeverWork(Member remoteServer) {
		// A member counts as working only while it is in the current cluster member set.
		Set<Member> members = instance.getCluster().getMembers();
		boolean find = false;
		for (Member m : members) {
			if (m.equals(remoteServer)) {
				find = true;
				break;
			}
		}
		return find;
	}

	/**
	 * 
	 * @param listeners the listenerobject
	 */
@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setTaskTopicListeners(List<MessageListener<TaskTopicMessage>> listeners) {
		// Replaces any listeners set before; the new ones are registered only when start() runs.
		taskTopicListeners.clear();
		for (MessageListener<TaskTopicMessage> messageListener : listeners) {
			taskTopicListeners.add(new HazelcastTopicMessageListenerWrapper(messageListener));
		}
	}

	/**
	 * setTaskJobTopicListeners to the task
	 * @param listeners
	 */
@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setTaskJobTopicListeners(List<MessageListener<TaskJobTopicMessage>> listeners) {
		taskJobTopicListeners.clear();
		for (MessageListener<TaskJobTopicMessage> messageListener : listeners) {
			taskJobTopicListeners.add(new HazelcastTopicMessageListenerWrapper(messageListener));
		}
	}

	private <T> ITopic<T> initTopic(String topicName,
			List<HazelcastTopicMessageListenerWrapper<T>> listeners) {
		ITopic<T> topic = instance.getTopic(topicName);
		if (listeners != null) {
			for (HazelcastTopicMessageListenerWrapper<T> listenerWrapper : listeners) {
				// The registration id is kept so destroyTopic can remove exactly this listener.
				String regId = topic.addMessageListener(listenerWrapper.getListener());
				listenerWrapper.setRegistrationId(regId);
			}
		}
		return topic;
	}

	private <T> void destroyTopic(ITopic<T> topic,
			List<HazelcastTopicMessageListenerWrapper<T>> listeners) {
		if (listeners != null) {
			for (HazelcastTopicMessageListenerWrapper<T> listenerWrapper : listeners) {
				topic.removeMessageListener(listenerWrapper.getRegistrationId());
			}
		}
		topic.destroy();
	}

	/**
	 * check remote server is up or down.
	 * @param ip
	 * @return the alive of server node
	 */
	public boolean isRemoteServerUp(String ip) {
		Set<Member> members = instance.getCluster().getMembers();
		boolean find = false;
		for (Member m : members) {
			// Matches on the host address string and stops at the first member found on that
			// address.
			if (StringUtils.equals(m.getSocketAddress().getAddress().getHostAddress(), ip)) {
				find = true;
				break;
			}
		}
		return find;
	}

	/**
	 * getMember by ip
	 * @param ip the remote server 's ip.
	 * @return the Member
	 */
	public Member getMember(String ip) {
		Set<Member> members = instance.getCluster().getMembers();
		for (Member m : members) {
			if (StringUtils.equals(m.getSocketAddress().getAddress().getHostAddress(), ip))
				return m;
		}
		return null;
	}

	/**
	 * @return the taskTopic
	 */
	public ITopic<TaskTopicMessage> getTaskTopic() {
		return taskTopic;
	}

	/**
	 * @return the taskJobTopic
	 */
	public ITopic<TaskJobTopicMessage> getTaskJobTopic() {
		return taskJobTopic;
	}

	/**
	 * @return the token map
	 */
	public IMap<String, Object> getTokenMap() {
		return instance.getMap(EPG_TOKEN_MAP_KEY);
	}

	 /**
	 * @return the job recovery lock
	 */
	public ILock getJobRecoveryLock() {
		 // This getter and getPartnerLock check for a missing instance; the other getters need
		 // start() to have run first.
		 if (instance == null) {
			 throw new IllegalStateException("Hazelcast Manager is not initialized yet!");			 
		 }
		return instance.getLock(EPG_JOB_RECOVERY_LOCK_KEY);
	}

	/**
	 * @return the job queue
	 */
	public IQueue<JobEntry> getJobQueue() {
		return instance.getQueue(EPG_JOB_QUEUE_KEY);
	}

	/**
	 * @return the retry queue
	 */
	public IQueue<JobEntry> getRetryQueue() {
		return instance.getQueue(EPG_JOB_RETRY_QUEUE_KEY);
	}

	/**
	 * get cancelled queue
	 * @return the cancelled queue
	 */
	public IQueue<String> getCancelledQueue() {
		return instance.getQueue(EPG_CANCELLED_JOB_QUEUE_KEY);
	}

	/**
	 * @return the local cluster member
	 */
	public Member getLocalServer() {
		return instance.getCluster().getLocalMember();
	}

	/**
	 * @return the ip of local server
	 */
	public String getLocalIpAddressFromClusterList() {
		return getLocalServer().getSocketAddress().getAddress().getHostAddress();
	}

	/**
	 * @return the status of instance
	 */
	public boolean isActive() {
		return instance != null && instance.getLifecycleService().isRunning();
	}

	/**
	 * @return the master or not.
	 */
	public boolean isMaster() {
		// The first member in the member set is taken as master; Hazelcast lists members oldest
		// first.
		return instance.getCluster().getMembers().iterator().next().equals(getLocalServer());
	}

	/**
	 * get thw partner lock instance
	 * @param partnerId the partner lock
	 * @return the ILock
	 */
	public ILock getPartnerLock(String partnerId) {
	    if (instance == null) {
		    throw new IllegalStateException("Hazelcast Manager is not initialized yet!");
	    }

		// The lock name is the raw partner id, in the same name space as the recovery lock key.
		return instance.getLock(partnerId);
	}

	/**
	 * get the crawler Topic instance
	 * @return the crawlerTopic
	 */
	public ITopic<CrawlerTopicMessage> getCrawlerTopic() {
		return crawlerTopic;
	}

	/**
	 * get the hazelcast instance
	 * @return the instance
	 */
	public HazelcastInstance getHazelcastInstance() {
		return instance;
	}

	/**
	 * Sets crawler topic listeners
	 * @param listeners
	 */
@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setCrawlerTopicListeners(List<MessageListener<CrawlerTopicMessage>> listeners) {
		crawlerTopicListeners.clear();
		for (MessageListener<CrawlerTopicMessage> messageListener : listeners) {
			crawlerTopicListeners.add(new HazelcastTopicMessageListenerWrapper(messageListener));
		}
	}

	/**
	 * start method
	 * performs initInstance
	 * crteae taskTopic
	 * creare taskjobTopic()
	 * create crawlerTopic
	 */
	@Override
	public void start() {
		logger.info("Starting the EPG Hazelcast Service...");
		initInstance();
		taskTopic = initTopic(TOPIC_EPG_TASK, taskTopicListeners);
		taskJobTopic = initTopic(TOPIC_EPG_TASKJOB, taskJobTopicListeners);
		crawlerTopic = initTopic(TOPIC_CRAWER, crawlerTopicListeners);
		logger.info("EPG Hazelcast Service is started now.");
	}

	/**
	 * stop method
	 * destroys the task, taskjob and crawler topics
	 * if the instance is still running
	 */
	@Override
	public void stop() {
		// Only the topics are destroyed here; the instance is left running. Needs start() to have
		// created the instance.
		if (instance.getLifecycleService().isRunning()) {
			destroyTopic(taskTopic, taskTopicListeners);
			destroyTopic(taskJobTopic, taskJobTopicListeners);
			destroyTopic(crawlerTopic, crawlerTopicListeners);
		}
	}

	/**
	 * set Hazelcast config
	 * @param config the EPG Hazelcast Configuration
	 */
	@Autowired
	public void setConfig(HazelcastConfig config) {
		this.config = config;
	}

}
