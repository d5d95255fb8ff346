/*
 * Static helpers used around the cache code. One formats the current Hazelcast cluster members as
 * comma-separated host:port text. The two loaders fill a Properties object from a file path or a
 * classpath resource, and they report any failure by returning false rather than throwing, logging
 * the cause only at debug level.
 */
package com.ericsson.cms.prepack.cache.utilities;

import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.Member;
import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

public class DistributedCacheUtil {

    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributedCacheUtil.class));

    /**
     * For members on hosts A and B, both on port 5701, this returns "A:5701,B:5701". With no
     * members it returns the empty string.
     */
    public static String getClusterMembers(HazelcastInstance hzInstance) {
        Set<Member> members = hzInstance.getCluster().getMembers();

        Iterator<Member> it = members.iterator();

        StringBuilder clusterMembers = new StringBuilder();
        String result = "";
        while (it.hasNext()) {
            Member m = it.next();
            InetSocketAddress isa = m.getInetSocketAddress();

            // Uses the numeric IP text of the member's address, not a resolved host name.
            String hostName = isa.getAddress().getHostAddress();

            String port = String.valueOf(isa.getPort());

            clusterMembers.append(hostName).append(":").append(port).append(",");

        }

        result = clusterMembers.toString();
        // Every entry was appended with a trailing comma, so cutting at the last comma removes
        // exactly that one separator.
        if (result.length() > 0) {
            int lastCommaIdx = result.lastIndexOf(",");
            result = result.substring(0, lastCommaIdx);
            return result;
        }

        return result;
    }

    /**
     * load property from the file system to the property object
     *
     * @param properties
     *            The target properties to accept properties from the give
     *            systemPath
     * @param fileSystemPath
     * @return
     */
    public static boolean loadPropertyFromFileSystem(Properties properties, String fileSystemPath) {
        InputStream is = null;
        try {
            File file = new File(fileSystemPath);

            // A missing file returns false without logging anything.
            if (!file.exists()) {
                return false;
            }

            is = new FileInputStream(file);

            // Entries are merged into the caller's Properties, overwriting any existing key with
            // the same name. A parse error part way through can leave some entries already added.
            properties.load(is);
            return true;
        } catch (Exception e) {
            // Any failure, including a malformed file, yields false and is visible only in debug
            // logs.
            logger.debug(e);
            return false;
        } finally {
            // The stream is closed in finally whether loading succeeded or not; a close failure is
            // logged at debug and does not change the result.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception closeEx) {
                    logger.debug(closeEx);
                }
            }
        }
    }

    /**
     *
     * load the property from classpath to property object
     *
     * @param properties
     * @param classPathLocation
     * @return
     */
    public static boolean loadPropertyFromClassPath(Properties properties, String classPathLocation) {
        // ClassLoader resource names carry no leading slash, so "/conf/x.properties" becomes
        // "conf/x.properties" before the lookup.
        if (classPathLocation.startsWith("/")) {
            classPathLocation = classPathLocation.substring(1, classPathLocation.length());
        }

        InputStream is = DistributedCacheUtil.class.getClassLoader().getResourceAsStream(classPathLocation);

        // A resource not found on the classpath returns false.
        if (is == null) {
            return false;
        }

        try {
            properties.load(is);
            return true;
        } catch (Exception ex) {
            logger.debug(ex);
            return false;
        } finally {
            try {
                is.close();
            } catch (Exception closeEx) {
                logger.debug(closeEx);
            }
        }
    }

}
