package com.ericsson.neptune.jaas;

import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

/**
 *  A simple listener that flushes the JAAS cache
 *  whenever a user principal message is received.
 */
public class UserPrincipalMessageListener implements MessageListener<UserPrincipalMessage>
{
    private IJBossJAASService jbossJAASService;

    public UserPrincipalMessageListener(IJBossJAASService jBossJAASService)
    {
        this.jbossJAASService = jBossJAASService;
    }

    /**
     * Every message flushes the whole cache; the message content and principal name are not used.
     */
    @Override
    public void onMessage(Message<UserPrincipalMessage> message)
    {
        jbossJAASService.flushCache();
    }

    /**
     * Replaces the service given to the constructor; later messages go to the new one.
     */
    public void setJbossJAASService( IJBossJAASService jbossJAASService )
    {
        this.jbossJAASService = jbossJAASService;
    }

}
