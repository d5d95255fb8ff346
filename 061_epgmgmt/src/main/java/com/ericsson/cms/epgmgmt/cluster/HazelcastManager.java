/*
 * Coordinates work across the cluster through a Hazelcast instance: it holds per-key tokens in a
 * shared map, owns two topics for task and task-job messages, and exposes the job-data map. A
 * token is claimed by storing the local member under its key with a time-to-live, and a claim held
 * by a member that has left the cluster is cleared and re-claimed. Set the instance and listener
 * lists before start() runs, because start() takes the topics from the current instance and
 * attaches whatever listeners are present at that moment; stop() detaches those same listeners.
 */
package com.ericsson.cms.epgmgmt.cluster;

import com.ericsson.cms.epgmgmt.cluster.message.TaskJobTopicMessage;
import com.ericsson.cms.epgmgmt.cluster.message.TaskTopicMessage;
import com.hazelcast.core.Hazelcast;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.IMap;
import com.hazelcast.core.ITopic;
import com.hazelcast.core.Member;
import com.hazelcast.core.MessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.log4j.Logger;

public class HazelcastManager {
  private static final int SLEEP_TIME = 200;
  private static final int RETRY_TIMES = 5;

  public static final String TOPIC_EPG_TASK = "epg-task";
  public static final String TOPIC_EPG_TASKJOB = "epg-taskjob";
  public static final String EPG_TOKEN_MAP_KEY = "epg-token";
  public static final String EPG_JOB_DATA_MAP_KEY = "epg-job-data";

  /**
   * Token and job-data lifetime in seconds, used with TimeUnit.SECONDS (7200 s = 2 hours).
   */
  public static final long DEFAULT_TIMEOUT = 7200L;
  private static Logger logger = Logger.getLogger(HazelcastManager.class);

  private HazelcastInstance instance;
  private Member localServer;

  private ITopic<TaskTopicMessage> taskTopic;
  private ITopic<TaskJobTopicMessage> taskJobTopic;

  private List<MessageListener<TaskTopicMessage>> taskTopicListeners = new ArrayList<MessageListener<TaskTopicMessage>>();
  private List<MessageListener<TaskJobTopicMessage>> taskJobTopicListeners = new ArrayList<MessageListener<TaskJobTopicMessage>>();

  public HazelcastManager() {
    this.instance = Hazelcast.getDefaultInstance();
    this.localServer = this.instance.getCluster().getLocalMember();
  }

  /**
   * Replaces the instance and recomputes the local member that token ownership is compared
   * against.
   */
  public void setHazelCastInstance(HazelcastInstance instance) {
    this.instance = instance;
    this.localServer = this.instance.getCluster().getLocalMember();
  }

  public boolean acquireToken(String key) {
    return acquireToken(key, DEFAULT_TIMEOUT);
  }

  /**
   * Tries one lock, then up to RETRY_TIMES rounds 200 ms apart, so a failed call waits about 1 s.
   * A round only re-locks when the holder is gone: for example, if the key maps to member B and B
   * is no longer in the cluster, the entry is removed only while it still maps to B, and the lock
   * is retried. A null holder (expired or released) skips the removal and locks directly. While
   * the holder stays live, the method returns false.
   */
  public boolean acquireToken(String key, long expireTime) {

    boolean success = lockToken(key, expireTime, localServer);

    if (!success) {
      int retry = RETRY_TIMES;

      for (int i = 0; i < retry; i++) {
        Member remoteServer = (Member) instance.getMap(EPG_TOKEN_MAP_KEY).get(key);
        boolean crashed = !isRemoteSeverWork(remoteServer);
        if (crashed) {
          if (remoteServer != null) {
            logger.warn("\tthe remote server is crashed");
            instance.getMap(EPG_TOKEN_MAP_KEY).remove(key, remoteServer);
          }

          success = lockToken(key, expireTime, localServer);

          if (success) {
            return success;
          }
        }

        try {
          Thread.sleep(SLEEP_TIME);
        }
        catch (InterruptedException e) {
          logger.warn("getToken", e);
          // Restores the interrupt flag and gives up early, returning the last lock result.
          Thread.currentThread().interrupt();
          break;
        }
      }
    }

    return success;
  }

  public void releaseToken(String key) {
    instance.getMap(EPG_TOKEN_MAP_KEY).remove(key, localServer);
  }

  /**
   * Succeeds when the key was free or is already held by this server. In the second case the
   * time-to-live is refreshed, so repeated acquisitions keep an owned token alive.
   */
  private boolean lockToken(String key, long expireTime, Member selfServer) {
    Member old = (Member) instance.getMap(EPG_TOKEN_MAP_KEY).putIfAbsent(key, selfServer, expireTime, TimeUnit.SECONDS);

    if (old != null && old.equals(localServer)) {
      // 令牌已由本服务器持有，刷新过期时间
      instance.getMap(EPG_TOKEN_MAP_KEY).put(key, selfServer, expireTime, TimeUnit.SECONDS);
      return true;
    }
    return old == null;
  }

  /**
   * A null member never matches, so it counts as not working.
   */
  public boolean isRemoteSeverWork(Member remoteServer) {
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

  public void setTaskTopicListeners(List<MessageListener<TaskTopicMessage>> taskTopicListeners) {
    this.taskTopicListeners = taskTopicListeners;
  }

  public void setTaskJobTopicListeners(List<MessageListener<TaskJobTopicMessage>> taskJobTopicListeners) {
    this.taskJobTopicListeners = taskJobTopicListeners;
  }

  /**
   * Runs once after injection; the listener lists must already be populated.
   */
  @PostConstruct
  public void start() {
    taskTopic = initTopic(TOPIC_EPG_TASK, taskTopicListeners);
    taskJobTopic = initTopic(TOPIC_EPG_TASKJOB, taskJobTopicListeners);
  }

  private <T> ITopic<T> initTopic(String topicName, List<MessageListener<T>> listeners) {
    ITopic<T> topic = instance.getTopic(topicName);
    if (listeners != null) {
      for (MessageListener<T> l : listeners) {
        topic.addMessageListener(l);
      }
    }

    return topic;
  }

  @PreDestroy
  public void stop() {
    if (instance.getLifecycleService().isRunning()) {
      destroyTopic(taskTopic, taskTopicListeners);
      destroyTopic(taskJobTopic, taskJobTopicListeners);
    }
  }

  private <T> void destroyTopic(ITopic<T> topic, List<MessageListener<T>> listeners) {
    if (listeners != null) {
      for (MessageListener<T> l : listeners) {
        topic.removeMessageListener(l);
      }
    }

    topic.destroy();
  }

  /**
   * Matches on textual host address and port, so the ip must be in the same numeric form that
   * getHostAddress produces.
   */
  public boolean isRemoteServerUp(String ip, int port) {
    Set<Member> members = instance.getCluster().getMembers();

    boolean find = false;

    for (Member m : members) {
      if (m.getInetSocketAddress().getAddress().getHostAddress().equals(ip) && m.getInetSocketAddress().getPort() == port) {
        find = true;
        break;
      }
    }

    return find;
  }

  public ITopic<TaskTopicMessage> getTaskTopic() {
    return taskTopic;
  }

  public ITopic<TaskJobTopicMessage> getTaskJobTopic() {
    return taskJobTopic;
  }

  public IMap<String, Object> getJobDataMap() {
    return instance.getMap(EPG_JOB_DATA_MAP_KEY);
  }

  public IMap<String, Object> getTokenMap() {
    return instance.getMap(EPG_TOKEN_MAP_KEY);
  }

  public Member getLocalServer() {
    return localServer;
  }

  /**
   * Reports false when no instance is set.
   */
  public boolean isActive() {
    return instance != null ? instance.getLifecycleService().isRunning() : false;
  }

}
