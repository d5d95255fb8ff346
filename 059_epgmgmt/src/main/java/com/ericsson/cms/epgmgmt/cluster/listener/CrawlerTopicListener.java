/*
 * Receives crawler commands from a Hazelcast topic and starts or stops the crawler process
 * launcher to match. The launcher arrives through the autowired setter and must be set before any
 * message is handled.
 */
package com.ericsson.cms.epgmgmt.cluster.listener;

import com.ericsson.cms.epgmgmt.cluster.message.CrawlerTopicMessage;
import com.ericsson.cms.epgmgmt.graphic.crawler.CrawlerProcessesLauncher;
import com.hazelcast.core.Message;
import com.hazelcast.core.MessageListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class CrawlerTopicListener implements MessageListener<CrawlerTopicMessage> {
    private static Logger logger = LoggerFactory.getLogger(CrawlerTopicListener.class);
    private CrawlerProcessesLauncher crawlerLuncher;

    @Override
    public void onMessage(Message<CrawlerTopicMessage> message) {
        CrawlerTopicMessage topicMsg = message.getMessageObject();

        // Switching on a null operation throws a NullPointerException. Any enum value other than
        // START and STOP is only logged as a warning.
        switch (topicMsg.getOperation()) {
        case START:
            crawlerLuncher.start();
            break;
        case STOP:
            crawlerLuncher.stop();
            break;
        default:
            logger.warn("Unknow operation type: {}", topicMsg.getOperation());
            break;
        }
    }

    /**
     * Used to set crawlerLuncher
     * 
     * @param crawlerLuncher
     *            the crawlerLuncher to set
     */
    @Autowired
    public void setCrawlerLuncher(CrawlerProcessesLauncher crawlerLuncher) {
        this.crawlerLuncher = crawlerLuncher;
    }
}
