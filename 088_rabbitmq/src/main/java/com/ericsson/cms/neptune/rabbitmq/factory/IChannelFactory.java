package com.ericsson.cms.neptune.rabbitmq.factory;

import com.rabbitmq.client.Channel;

import java.io.IOException;

/**
 * Factory to produce channel across threads
 * <br>
 * <br>
 */

public interface IChannelFactory {
    
    /**
     * get Channel
     * <br>
     * @return <br>
     */
    public Channel getChannel() throws IOException;

    /**
     * @param threadSharedMode true for the calling thread's channel, false for a new channel the
     *            caller owns and closes
     */
    public Channel getChannel(boolean threadSharedMode) throws IOException;

    /**
     * remove channel from pool
     * <br>
     * @param channel <br>
     */
    public void removeChannel(Channel channel);

}
