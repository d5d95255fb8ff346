package com.sysavio.workflow.resourcemanager;

import com.sysavio.workflow.resourcemanager.entities.Resource;
import com.sysavio.workflow.resourcemanager.entities.ResourceConnectionType;

import java.net.URI;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Default implementation of {@link IAllocationKeyService}
 * This default AllocationKeyService implementation works as follows:
 * <ul>
 *      <li/>If the ResourceConnectionType is a URL, then the AllocationKey is obtained from: <i>host:port</i>. If a port is not defined
 *      in the URL, then the port is ignored and the AllocationKey consists of solely the URL's <i>host</i>
 *      <li/>For all other ResourceConnectionType's, the {@link com.sysavio.workflow.resourcemanager.entities.Resource#connectionString}
 *      is used.
 */

public class AllocationKeyService implements IAllocationKeyService {

    private static final Logger logger = Logger.getLogger(AllocationKeyService.class);

    /**
     * @see IAllocationKeyService#generateAllocationKey(com.sysavio.workflow.resourcemanager.entities.Resource)
     */
    public String generateAllocationKey(Resource resource) {

        // Stays null only if the switch falls through with a null connection string; otherwise
        // every branch assigns it or throws.
        String allocationKey = null;
        String connectionString = resource.getConnectionString();
        // A resource whose type or connection type is null fails here with a NullPointerException
        // before any key is built.
        ResourceConnectionType connectionType = resource.getResourceType().getConnectionType();

        switch (connectionType) {
            case URL:
                try {
                    // Parsing through URI first rejects strings that URL alone would accept, such
                    // as ones with spaces; any failure becomes a RuntimeException below.
                    URL url = new URI(connectionString).toURL();
                    allocationKey = url.getHost();
                    int port = url.getPort();
                    if (port != -1) {
                        allocationKey += ":" + port;
                    }
                } catch (Exception e) {
                    // The cause is kept so the parse error is visible; callers receive an
                    // unchecked exception rather than a null key.
                    throw new RuntimeException("The connection string for resource[" + resource.getId() + "] is not a valid URL: " + connectionString, e);
                }
                break;
            default:
                allocationKey = connectionString;
                break;
        }

        return allocationKey;
    }

    /**
     * @see IAllocationKeyService#isMatch(com.sysavio.workflow.resourcemanager.entities.Resource, String)
     */
    public boolean isMatch(Resource resource, String key) {
        boolean result = false;

        // A null key or resource never matches; no exception is thrown for either.
        if (key != null && resource !=null) {
            String connectionString = resource.getConnectionString();
            ResourceConnectionType connectionType = resource.getResourceType().getConnectionType();

            switch (connectionType) {
                case URL:
                    try {
                        URL url = new URI(connectionString).toURL();
                        String host = url.getHost();
                        int port = url.getPort() != -1? url.getPort() : url.getDefaultPort();
                        String hostWithPort = host + ":" + port;

                        /*
                            if we are using the default port, then we will consider the key
                            a match to the host alone or the host with port
                         */
                        if (port == url.getDefaultPort()) {
                            result = key.equalsIgnoreCase(host) || key.equalsIgnoreCase(hostWithPort);
                        }
                        else {
                            result = key.equalsIgnoreCase(hostWithPort);
                        }

                    } catch (Exception e) {
                        // Unlike generateAllocationKey, a bad URL here is only logged and the
                        // result stays false.
                        logger.warn("Failed to get the host and port from url: " + connectionString, e);
                    }
                    break;
                case IP_PORT:
                case EMAIL:
                    // These connection types compare case-insensitively against the whole
                    // connection string.
                    result = key.equalsIgnoreCase(connectionString);
                    break;
                default:
                    // Other types need an exact, case-sensitive match; a null connection string
                    // never equals a non-null key.
                    result = key.equals(connectionString);
                    break;
            }
        }

        return result;
    }
}
