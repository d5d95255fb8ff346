/*
 * Runs as a JBoss service bean: start subscribes to a Hazelcast topic and stop unsubscribes.
 * notifyFlushCache publishes to that topic once started, and flushes locally otherwise. The two
 * flushCache methods call the JaasSecurityManager MBean on this node, one for the whole domain and
 * one for a single principal. Every MBean failure is logged, never thrown.
 */
package com.ericsson.neptune.jaas;

import java.security.Principal;

import javax.ejb.Local;

import org.apache.log4j.Logger;
import org.jboss.ejb3.annotation.Service;
import org.jboss.security.SimplePrincipal;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.ericsson.neptune.jmx.MBeanInvoker;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ITopic;

/**
 * Flushes the server's JAAS authentication cache of the Neptune security domain (the JBoss
 * JaasSecurityManager MBean) when a user's principal changed, on every node: a change is published as a
 * {@link UserPrincipalMessage} on the cluster topic, and each node's {@link UserPrincipalMessageListener}
 * flushes its cache.
 */
@Service(objectName = JBossJAASService.OBJECT_NAME)
@Local(IJBossJAASService.class)
public class JBossJAASService implements IJBossJAASService
{
    public static final String OBJECT_NAME = "neptune:service=JBossJAASService";

    static final String TOPIC_NAME = "neptune.jaas.userprincipal";

    static final String JAAS_MANAGER = "jboss.security:service=JaasSecurityManager";

    static final String SECURITY_DOMAIN = "neptune";

    private static final Logger logger = Logger.getLogger(JBossJAASService.class);

    private final MBeanInvoker invoker = new MBeanInvoker();

    private HazelcastInstance hazelcast;

    private ITopic<UserPrincipalMessage> topic;

    private String registration;

    @Override
    public void start() throws Exception
    {
        // A Hazelcast instance given through setHazelcastInstance before start is kept; only
        // without one is the cluster's instance taken from the configuration path.
        if (hazelcast == null)
        {
            hazelcast = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        }
        topic = hazelcast.getTopic(TOPIC_NAME);
        // The returned registration id is kept because stop needs it to remove exactly this
        // listener.
        registration = topic.addMessageListener(new UserPrincipalMessageListener(this));
    }

    @Override
    public void stop()
    {
        if (topic != null && registration != null)
        {
            topic.removeMessageListener(registration);
        }
        // With topic null, a later notifyFlushCache flushes only this node instead of publishing.
        topic = null;
    }

    @Override
    public void notifyFlushCache()
    {
        if (topic == null)
        {
            logger.warn("The JAAS service is not started; flushing the local cache only");
            flushCache();
            return;
        }
        // The published message carries no principal name.
        topic.publish(new UserPrincipalMessage(null));
    }

    @Override
    public void flushCache()
    {
        invoke("flushAuthenticationCache", new Object[] { SECURITY_DOMAIN }, new String[] { String.class.getName() });
    }

    @Override
    public void flushCache(String principalName)
    {
        // The signature strings must name the MBean operation's parameter types, since JMX picks
        // the overload by them: here the domain name and a Principal.
        invoke("flushAuthenticationCache", new Object[] { SECURITY_DOMAIN, new SimplePrincipal(principalName) },
                new String[] { String.class.getName(), Principal.class.getName() });
    }

    private void invoke(String operation, Object[] arguments, String[] signature)
    {
        try
        {
            // Any exception is caught below, so callers carry on after a failed flush, with the
            // cache left as it was.
            invoker.invokeOperation(JAAS_MANAGER, operation, arguments, signature);
            logger.info("JAAS authentication cache of " + SECURITY_DOMAIN + " flushed");
        }
        catch (Exception e)
        {
            logger.warn("Cannot flush the JAAS authentication cache of " + SECURITY_DOMAIN + ": " + e);
        }
    }

    public void setHazelcastInstance(HazelcastInstance hazelcast)
    {
        this.hazelcast = hazelcast;
    }
}
