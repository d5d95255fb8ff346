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
     * remove channel from pool
     * <br>
     * @param channel <br>
     */
    public void removeChannel(Channel channel);

}
