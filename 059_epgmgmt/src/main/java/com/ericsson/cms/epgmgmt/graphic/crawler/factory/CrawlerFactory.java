/*
 * Chooses a crawler by the protocol of an image source URI: the string is parsed as a URL, and a
 * new HTTP or FTP crawler is returned, otherwise null, so callers must check the result.
 */
package com.ericsson.cms.epgmgmt.graphic.crawler.factory;

import com.ericsson.cms.epgmgmt.graphic.crawler.ImageFileCrawler;
import com.ericsson.cms.epgmgmt.graphic.crawler.ImageFileFtpCrawler;
import com.ericsson.cms.epgmgmt.graphic.crawler.ImageFileHttpCrawler;

import java.net.MalformedURLException;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Factory to create crawler instance.
 * 
 */
public class CrawlerFactory {

    /**
     * HTTP.
     */
    private static final String PROTO_HTTP = "http";

    /**
     * FTP.
     */
    private static final String PROTO_FTP = "ftp";
    private static Logger logger = LoggerFactory.getLogger(CrawlerFactory.class);

    /**
     * CrawlerFactory.
     */
    private CrawlerFactory() {
    }

    /**
     * Create ImageFileCrawler instance by specified sourceURI.
     * 
     * @param imageSourceURI
     *            String
     * @return ImageFileCrawler :such as ImageFileFtpCrawler,ImageFileHttpCrawler
     */
    public static ImageFileCrawler getCrawler(String imageSourceURI) {
        URL url;
        try {
            url = new URL(imageSourceURI);
            if (url.getProtocol().equalsIgnoreCase(PROTO_HTTP)) {
                return new ImageFileHttpCrawler();
            } else if (url.getProtocol().equalsIgnoreCase(PROTO_FTP)) {
                return new ImageFileFtpCrawler();
            }
        } catch (MalformedURLException ex) {
            // An unparseable URI is logged with its cause and gives null, the same result as an
            // unsupported protocol.
            logger.error(String.format("Create crawler failed, invalid URL '\"%s\"',%s", imageSourceURI, ex.getMessage()), ex);
            return null;
        }
        return null;
    }

}
