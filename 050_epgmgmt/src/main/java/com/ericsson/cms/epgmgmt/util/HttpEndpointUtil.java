/*
 * Fetches the content of an ingest job's HTTP endpoint and can save a copy of each response into a
 * configured preservation directory. getIngestContent is the entry point: it chooses the
 * preservation directory, builds the request headers with buildHttpHeaders, and sends a GET
 * through the lazily built shared client from getHttpClient. It then writes the body to a temp
 * file recorded in the job context and hands the body to saveFileDirectlyToPreservationDir. The
 * static fields preserveDir, fileNameFormat and httpClient are shared by every caller in the JVM,
 * and setPreserveDir, setFileNameFormat and setHttpClient change that shared state for all later
 * calls.
 */
package com.ericsson.cms.epgmgmt.util;

import com.ericsson.cms.epgmgmt.entity.Endpoint;
import com.ericsson.cms.epgmgmt.entity.enumeration.EndpointAuthenticationType;
import com.ericsson.cms.epgmgmt.service.IJob;
import com.ericsson.cms.epgmgmt.utility.json.JsonUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.lang.StringUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static members and is used without creating an instance.
 */
public class HttpEndpointUtil {
    private static final Logger logger = LoggerFactory.getLogger(HttpEndpointUtil.class);
    /**
     * Default HTTP timeout.
     * Configurable via EPG_HTTP_GET_TIMEOUT environment variable.
     * Defaults to 30000.
     */
    public static final int DEFAULT_TIME_OUT = Integer
        .parseInt(StringUtils.isBlank(System.getenv("EPG_HTTP_GET_TIMEOUT")) ? "30000" : System.getenv("EPG_HTTP_GET_TIMEOUT"));
    /**
     * Created on first use by getHttpClient and then reused by every request; each response is
     * closed by the caller, but the client itself is kept open.
     */
    private static CloseableHttpClient httpClient; // this is already the apache version
    /**
     * Written by setPreserveDir and getIngestContent and read by
     * saveFileDirectlyToPreservationDir; a null or blank value turns preservation off.
     */
    private static String preserveDir = null; // Will be set from task settings
    
    /**
     * Synchronized so that threads calling it at the same time on first use build only one client.
     * The SSL context uses the default trust material and the default hostname verifier.
     */
    private static synchronized CloseableHttpClient getHttpClient() {
        if (httpClient == null) {
            try {
                TrustStrategy acceptingTrustStrategy = null; // use the default JVM trust store
                SSLContext sslContext = SSLContextBuilder.create()
                    .loadTrustMaterial(null, acceptingTrustStrategy)
                    .build();
                @SuppressWarnings("deprecation")
                SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(
                    sslContext,
                    SSLConnectionSocketFactory.getDefaultHostnameVerifier()
                );
                httpClient = HttpClients.custom()
                    .setSSLSocketFactory(sslSocketFactory)
                    .build();
                logger.info("Created HTTP client with default SSL certificate validation");
            } catch (KeyManagementException | NoSuchAlgorithmException | KeyStoreException ex) {
                logger.error("Failed to create custom SSL HTTP client: {}", ex.getMessage(), ex);
                // If the SSL context cannot be built, a plain default client is used instead, so
                // requests can still be sent rather than failing here.
                httpClient = HttpClients.createDefault();
            }
        }
        return httpClient;
    }

    // File naming format options
    public static final String FILENAME_FORMAT_DEFAULT = "direct_http_{timestamp}_{url}.tmp"; // Default format with timestamp and URL
    /**
     * Only {timestamp}, {providerId}, {taskId} and {url} are replaced, and only when
     * saveFileDirectlyToPreservationDir builds a preserved file name.
     */
    public static final String FILENAME_FORMAT_DETAILED = "epg_{timestamp}_provider{providerId}_task{taskId}_{url}.tmp"; // Example of a more detailed format
    public static final String FILENAME_FORMAT_SIMPLE = "epg_{timestamp}.tmp"; // Simple format with just timestamp
    public static final String FILENAME_FORMAT_STANDARDIZED = "http-get-{timestamp}.xml"; // Standard format with XML extension
    
    // Default file naming format - can be changed by calling setFileNameFormat
    private static String fileNameFormat = FILENAME_FORMAT_STANDARDIZED;
    
    /**
     * Set the file naming format for preserved HTTP GET files
     * 
     * @param format The format string with placeholders: {timestamp}, {url}, {providerId}, {taskId}
     */
    public static void setFileNameFormat(String format) {
        // A null or whitespace-only value falls back to FILENAME_FORMAT_DEFAULT, not to the
        // STANDARDIZED format the field starts with. The format applies only to preserved copies;
        // the temp file name in getIngestContent is fixed.
        if (format != null && !format.trim().isEmpty()) {
            fileNameFormat = format;
            logger.info("HTTP file preservation format set to: {}", format);
        } else {
            logger.warn("Attempted to set empty file name format, using default: {}", FILENAME_FORMAT_DEFAULT);
            fileNameFormat = FILENAME_FORMAT_DEFAULT;
        }
    }
    
    /**
     * Sets the directory where HTTP response files will be preserved.
     * 
     * @param directory The full path to the local directory where HTTP files should be preserved
     */
    public static void setPreserveDir(String directory) {
        // The directory is chosen in this order: the EPG_PRESERVATION_DIR environment variable,
        // then the EPG_PRESERVATION_DIR system property, then the argument. A non-empty
        // environment value therefore always overrides the argument.
        logger.info("HTTP file preservation directory being set to: {}", directory);
        
        // Add a stack trace to identify where this is called from
        Exception trace = new Exception("Trace");
        // Passing the exception as the last logger argument prints its stack trace, which shows
        // the calling code without throwing anything.
        logger.info("HTTP file preservation directory setter called from:", trace);
        
        preserveDir = directory;
        
        String envValue = System.getenv("EPG_PRESERVATION_DIR");
        if (envValue != null && !envValue.isEmpty()) {
            logger.info("Found environment variable EPG_PRESERVATION_DIR with value: {}", envValue);
            preserveDir = envValue;
        } else {
            logger.info("Environment variable EPG_PRESERVATION_DIR not found, checking system property");
            String sysProp = System.getProperty("EPG_PRESERVATION_DIR");
            if (sysProp != null && !sysProp.isEmpty()) {
                logger.info("Found system property EPG_PRESERVATION_DIR with value: {}", sysProp);
                preserveDir = sysProp;
            }
        }
        
        // Check if the directory path contains environment variable placeholders
        if (preserveDir != null && preserveDir.contains("${")) {
            // Only the first ${...} placeholder is resolved, using the text up to the first
            // closing brace. For example, "${DATA}/epg" with DATA=/var becomes "/var/epg". replace
            // swaps every occurrence of that same placeholder.
            String varName = preserveDir.substring(preserveDir.indexOf("${") + 2, preserveDir.indexOf("}"));
            
            // Try to get from a container environment first
            String containerEnvValue = System.getenv(varName);
            // The environment is checked before system properties. If neither has a value,
            // preservation is turned off and the method returns before any directory checks run.
            logger.info("Environment variable lookup for {}: current value = {}", varName, containerEnvValue);
            
            if (containerEnvValue != null && !containerEnvValue.isEmpty()) {
                String originalPath = preserveDir;
                preserveDir = preserveDir.replace("${" + varName + "}", containerEnvValue);
                logger.info("Resolved environment variable {} from '{}' to '{}'", 
                           varName, originalPath, preserveDir);
            } else {
                // Try Java system property
                containerEnvValue = System.getProperty(varName);
                
                if (containerEnvValue != null && !containerEnvValue.isEmpty()) {
                    String originalPath = preserveDir;
                    preserveDir = preserveDir.replace("${" + varName + "}", containerEnvValue);
                    logger.info("Resolved system property {} from '{}' to '{}'", 
                               varName, originalPath, preserveDir);
                } else {
                    // Environment variable not found, add warning but don't set default
                    logger.error("Environment variable {} is not set!", varName);
                    logger.error("Please set the {} environment variable in the system, container, or system-setting.properties file", varName);
                    
                    // Instead of failing, log warning and disable preservation
                    logger.warn("Environment variable {} not set, preservation directory will be disabled", varName);
                    logger.info("To fix this issue, you can:");
                    logger.info("1. Set the environment variable: export {}=/desired/path", varName);
                    logger.info("2. Or update system-setting.properties file to set {}=/desired/path", "EPG_PRESERVATION_DIR");
                    
                    // Disable preservation by setting to null
                    preserveDir = null;
                    logger.warn("No valid path found, preservation directory will not be used until properly configured");
                    return; // Exit early to avoid further processing
                }
            }
        }
        
        logger.info("Final HTTP file preservation directory: {}", preserveDir);
        
        // Ensure the directory exists
        if (preserveDir != null && !preserveDir.isEmpty()) {
            // The path must be a writable directory. A missing directory is created, an existing
            // non-directory turns preservation off, and an existing unwritable directory is made
            // writable if possible.
            File dir = new File(preserveDir);
            if (!dir.exists()) {
                logger.info("Configured HTTP preservation directory does not exist: {}", preserveDir);
                
                // Try to create the directory
                logger.info("Attempting to create the directory...");
                try {
                    // Use mkdirs instead of mkdir to create parent directories as needed
                    boolean created = dir.mkdirs();
                    // mkdirs also creates any missing parents. If it returns false, preservation
                    // is turned off whether or not the parent is writable; the parent check only
                    // changes what gets logged.
                    if (created) {
                        logger.info("Successfully created HTTP preservation directory: {}", preserveDir);
                        // Read, write and execute permission are granted to all users, not only
                        // the owner. The boolean results of these calls are not checked; the next
                        // log line reports the actual permissions.
                        dir.setReadable(true, false);  // Make readable by all
                        dir.setWritable(true, false);  // Make writable by all
                        dir.setExecutable(true, false);  // Make executable by all
                        logger.info("Directory permissions - readable: {}, writable: {}, executable: {}", 
                                  dir.canRead(), dir.canWrite(), dir.canExecute());
                    } else {
                        logger.error("Failed to create directory - will try checking parent directory permissions");
                        
                        // Check if parent exists and is writable
                        File parentDir = dir.getParentFile();
                        // getParentFile returns null for a path with no parent part, so that case
                        // goes straight to the general failure below.
                        if (parentDir != null) {
                            logger.info("Parent directory [{}] exists: {}, writable: {}", 
                                      parentDir.getAbsolutePath(), parentDir.exists(), parentDir.canWrite());
                                      
                            if (parentDir.exists() && !parentDir.canWrite()) {
                                logger.error("Parent directory is not writable, cannot create HTTP preservation directory");
                                
                                // Disable preservation
                                preserveDir = null;
                                return;
                            }
                        }
                        
                        logger.error("Could not create HTTP preservation directory. File preservation will be disabled.");
                        preserveDir = null;
                    }
                } catch (Exception ex) {
                    logger.error("Error creating HTTP preservation directory: {}", ex.getMessage(), ex);
                    preserveDir = null;
                    return;
                }
            } else if (!dir.isDirectory()) {
                logger.error("Configured HTTP preservation path exists but is not a directory: {}", preserveDir);
                logger.error("Please configure a valid directory path.");
                preserveDir = null;
            } else if (!dir.canWrite()) {
                logger.error("HTTP preservation directory is not writable: {}", preserveDir);
                
                // Try to make it writable
                logger.error("Attempting to make the directory writable...");
                try {
                    dir.setWritable(true, false);  // Make writable by owner and all
                    
                    if (dir.canWrite()) {
                        logger.info("Successfully made HTTP preservation directory writable");
                    } else {
                        logger.error("Could not make HTTP preservation directory writable even after setWritable()");
                        logger.error("HTTP file preservation will be disabled until a writable directory is configured.");
                        preserveDir = null;
                    }
                } catch (Exception ex) {
                    logger.error("Error making HTTP preservation directory writable: {}", ex.getMessage(), ex);
                    preserveDir = null;
                }
            } else {
                logger.info("Using existing HTTP preservation directory: {}", preserveDir);
            }
        } else {
            logger.warn("No valid preservation directory specified. Files will not be preserved.");
            logger.warn("Please check the system-setting.properties file and ensure EPG_PRESERVATION_DIR is properly set.");
        }
        
        // Ensure FilePreservationUtil uses the same directory for consistency
        if (preserveDir != null) {
            FilePreservationUtil.setPreserveDir(preserveDir);
            logger.info("Also set FilePreservationUtil preservation directory for consistency");
        }
    }


    /**
     * Returns the response body as a string and throws RuntimeException on any request or HTTP
     * failure. Temp file and preservation problems are only logged. The job and its task must not
     * be null, because the endpoint is read without a null check.
     */
    public static String getIngestContent(IJob job) {
        logger.info("Starting HTTP GET operation for ingestion");
        
        // Reset preserveDir to null to force re-reading from UI/config
        preserveDir = null;
        // Because preserveDir is cleared on every call, a directory set earlier through
        // setPreserveDir does not carry over into this fetch.
        logger.info("Reset preservation directory to ensure we use the latest UI settings");
        
        // PRIMARY SOURCE: Get folder name from task backup endpoint (UI settings)
        if (job != null && job.getTask() != null && job.getTask().getBackupEndpoint() != null) {
            // The folder from the task's backup endpoint goes to
            // FilePreservationUtil.setPreserveDirFromTask. The log line after that call shows
            // whatever preserveDir holds at that point.
            String folderFromUI = job.getTask().getBackupEndpoint().getFolder();
            
            if (folderFromUI != null && !folderFromUI.isEmpty()) {
                logger.info("Found folder from UI settings: [{}]", folderFromUI);
                // Use FilePreservationUtil's consolidated method to set preservation directory
                FilePreservationUtil.setPreserveDirFromTask(folderFromUI);
                logger.info("After setting from UI, preservation directory is now: [{}]", preserveDir);
            } else {
                logger.warn("No folder specified in task backup endpoint. Please configure the 'Folder Name' field in the task UI.");
            }
        } else {
            logger.info("No task backup endpoint available to get folder setting");
        }
        
        // FALLBACK: Only use environment variables if UI setting wasn't found
        if (StringUtils.isBlank(preserveDir)) {
            // This fallback reads only the environment variable, not the system property, and does
            // not run setPreserveDir's checks; saveFileDirectlyToPreservationDir checks the
            // directory later instead.
            logger.info("No preservation directory set from UI, checking environment variables");
            String envValue = System.getenv("EPG_PRESERVATION_DIR");
            if (envValue != null && !envValue.isEmpty()) {
                logger.info("Found environment variable {} with value: {}", "EPG_PRESERVATION_DIR", envValue);
                preserveDir = envValue;
            } else {
                logger.warn("No preservation directory configured in UI or environment variables. File preservation may not work.");
            }
        }
        
        // buildHttpHeaders runs outside the try blocks below, so its exceptions reach the caller
        // without the "Failed to fetch content" wrapper.
        Endpoint endpoint = job.getTask().getEndpoint();
        String httpUrl = endpoint.getHttpUrl();
        Map<String, String> headers = buildHttpHeaders(endpoint);
        
        // Get provider and task info from the job for filename generation
        String providerId = "unknown";
        String taskId = "unknown";
        
        // Both IDs stay "unknown" when they are missing, and any exception thrown here is logged
        // at debug level and ignored. These IDs are used only to fill the preserved file name.
        try {
            if (job.getTask() != null) {
                if (job.getTask().getId() != null) {
                    taskId = job.getTask().getId().toString();
                }
                
                // Try to get provider ID from context if available
                if (job.getContext().containsKey("providerId")) {
                    Object providerIdObj = job.getContext().get("providerId");
                    if (providerIdObj != null) {
                        providerId = providerIdObj.toString();
                    }
                }
            }
        } catch (Exception e) {
            logger.debug("Could not retrieve provider or task ID: {}", e.getMessage());
        }
        
        logger.info("Fetching content from HTTP URL: {}", httpUrl);

        try {
            // Headers are added, not set, so each entry in the map becomes its own header line on
            // the request.
            HttpGet request = new HttpGet(httpUrl);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                request.addHeader(entry.getKey(), entry.getValue());
            }

            try (CloseableHttpResponse response = getHttpClient().execute(request)) {
                // Any status of 300 or above counts as failure, including redirects that reach
                // this point. The exception thrown here is caught by the outer catch and wrapped
                // again.
                if (response.getStatusLine().getStatusCode() >= 300) {
                    throw new RuntimeException("HTTP request failed with status: " +
                        response.getStatusLine().getStatusCode());
                }

                // UTF-8 is used only when the response does not declare its own charset.
                String body = EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
                logger.debug("The http response is {}", body);

                // Create temp file to store the HTTP GET response for processing
                try {
                    // Generate timestamp for filename
                    String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
                    // The name has one-second resolution and a fixed prefix and suffix.
                    // fileNameFormat does not apply to this file.
                    String fileName = "http-get-" + timestamp + ".tmp";
                    File tempFile = new File(System.getProperty("java.io.tmpdir"), fileName);

                    // Write response to the file
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        fos.write(body.getBytes(StandardCharsets.UTF_8));
                        fos.flush();
                    }

                    logger.info("Created HTTP GET temp file: {}, size: {} bytes",
                               tempFile.getAbsolutePath(), tempFile.length());

                    // Save to context
                    job.getContext().put("HTTP_GET_TEMP_FILE", tempFile);
                    
                    // Save file directly to the configured folder
                    if (preserveDir != null && !preserveDir.isEmpty()) {
                        // The File object stored in the job context under HTTP_GET_TEMP_FILE lets
                        // later steps read the response from disk.
                        saveFileDirectlyToPreservationDir(tempFile, body, httpUrl, providerId, taskId);
                    } else {
                        logger.warn("No preservation directory configured. Skipping file preservation.");
                        logger.warn("Please check the 'Folder Name' field in the task UI settings and ensure the directory exists.");
                    }

                } catch (Exception e) {
                    logger.error("Error creating HTTP GET temp file: {}", e.getMessage(), e);
                }

                // The body is returned even if writing the temp file or the preserved copy failed,
                // because those errors are caught inside.
                return body;
            }
        } catch (Exception e) {
            // This catch also wraps the RuntimeException from the status check, so callers always
            // see "Failed to fetch content from <url>" with the original exception as the cause.
            logger.error("Error making HTTP request: {}", e.getMessage(), e);
            throw new RuntimeException("Failed to fetch content from " + httpUrl, e);
        }
    }
    
    /**
     * Directly saves the HTTP response file to the configured preservation directory.
     * 
     * @param tempFile The temporary file containing the HTTP response (not used in content approach)
     * @param content The actual HTTP response content
     * @param httpUrl The URL that was fetched
     * @param providerId The provider ID
     * @param taskId The task ID
     */
    private static void saveFileDirectlyToPreservationDir(File tempFile, String content, String httpUrl, String providerId, String taskId) {
        // The tempFile argument is not read; the preserved copy is written from content.
        if (StringUtils.isBlank(preserveDir)) {
            logger.warn("No preservation directory configured. Cannot preserve HTTP file.");
            logger.warn("Please configure 'Folder Name' in the task settings to specify a preservation directory.");
            return;
        }
        
        logger.info("Attempting to preserve HTTP file to configured directory: [{}]", preserveDir);
        
        try {
            // Check if directory exists
            File preserveDirFile = new File(preserveDir);
            // Unlike setPreserveDir, this method never creates the directory or changes its
            // permissions. If any check fails it logs and returns without writing.
            if (!preserveDirFile.exists()) {
                logger.error("Preservation directory does not exist: [{}]", preserveDir);
                logger.error("Please check the 'Folder Name' setting in the task UI or the environment variable");
                return;
            }
            
            if (!preserveDirFile.isDirectory()) {
                logger.error("Configured preservation path exists but is not a directory: [{}]", preserveDir);
                logger.error("Please configure a valid directory path in the task UI");
                return;
            }
            
            if (!preserveDirFile.canWrite()) {
                logger.error("Preservation directory is not writable: [{}]", preserveDir);
                logger.error("Please check permissions on the preservation directory");
                return;
            }
            
            // Create filename with timestamp
            String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
            String fileName = fileNameFormat.replace("{timestamp}", timestamp)
                .replace("{providerId}", providerId)
                .replace("{taskId}", taskId)
                .replace("{url}", httpUrl.replaceAll("[^A-Za-z0-9._-]", "_"));
            
            logger.info("Creating preservation file: [{}] in directory: [{}]", fileName, preserveDir);
            
            // Create destination file
            File preserveFile = new File(preserveDirFile, fileName);
            // Only a dot after the first character counts as the start of an extension. For
            // example, ".tmp" has its dot at index 0, so the whole name is the base and the next
            // free name is ".tmp_1".
            int dot = fileName.lastIndexOf('.');
            String baseName = dot > 0 ? fileName.substring(0, dot) : fileName;
            String extension = dot > 0 ? fileName.substring(dot) : "";
            // Existing files are never overwritten. If "x.xml" exists, the loop tries "x_1.xml",
            // then "x_2.xml", and so on until it finds a free name.
            for (int i = 1; preserveFile.exists(); i++) {
                preserveFile = new File(preserveDirFile, baseName + "_" + i + extension);
            }
            
            // Write the content directly
            try (FileOutputStream fos = new FileOutputStream(preserveFile)) {
                // Write all content and flush
                byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
                // The bytes written are the UTF-8 encoding of content, so the file can differ byte
                // for byte from the raw response when the server used another charset.
                fos.write(bytes);
                fos.flush();
                
                // Set permissions
                preserveFile.setReadable(true, false);
                // Read and write permission are granted to all users; the results of these calls
                // are ignored.
                preserveFile.setWritable(true, false);
                
                logger.info("Successfully created HTTP preservation file: [{}], size: {} bytes", 
                           preserveFile.getAbsolutePath(), preserveFile.length());
                           
                logger.info("File permissions - readable: {}, writable: {}, executable: {}", 
                           preserveFile.canRead(), preserveFile.canWrite(), preserveFile.canExecute());
            }
            
        } catch (Exception ex) {
            // Every exception is logged and discarded, so a preservation failure never affects the
            // fetch or the returned body.
            logger.error("Error preserving HTTP file to [{}]: {}", preserveDir, ex.getMessage(), ex);
            logger.debug("Stack trace for HTTP file preservation error:", ex);
        }
    }

    /**
     * Builds a new header map for each request. Authentication headers go in first, and entries
     * from the endpoint's JSON header string are then added on top.
     */
    private static Map<String, String> buildHttpHeaders(Endpoint endpoint) {
        Map<String, String> headers = Maps.newHashMap();

        EndpointAuthenticationType authenticationType = endpoint.getAuthenticationType();

        // Switching on an enum throws NullPointerException when the value is null, so the endpoint
        // must have an authentication type. Any type other than Basic or HeaderBased adds no
        // authentication header.
        switch (authenticationType) {
            case Basic:
                String userName = endpoint.getUserName();
                String password = endpoint.getPassword();
                // No Authorization header is added when the user name is blank, even if a password
                // is set.
                if (!StringUtils.isBlank(userName)) {
                    headers.put("Authorization", "Basic " +
                        encodeBasicAuth(userName, password));
                }
                break;
            case HeaderBased:
                String headerAuthKey = endpoint.getHeaderAuthKey();
                String headerAuthValue = endpoint.getHeaderAuthValue();
                // The header name and value come straight from the endpoint; a blank key means no
                // header is added.
                if (!StringUtils.isBlank(headerAuthKey)) {
                    headers.put(headerAuthKey, headerAuthValue);
                }
                break;
            default:
                break;
        }

        String httpHeader = endpoint.getHttpHeader();
        if (httpHeader != null) {
            // Entries parsed from the JSON are added after the authentication headers and replace
            // any header with exactly the same name, since HashMap keys are case-sensitive.
            Map<String, String> endpointHeaders = JsonUtil.parseJsonToStringMap(httpHeader);
            for (Map.Entry<String, String> header : endpointHeaders.entrySet()) {
                headers.put(header.getKey(), header.getValue());
            }
        }

        return headers;
    }

    /**
     * Joins user and password with a colon, encodes the result as UTF-8 and then Base64. A null
     * password counts as empty. For example, ("a", "b") gives "a:b", which encodes to "YTpi", and
     * ("a", null) gives "a:", which encodes to "YTo=".
     */
    private static String encodeBasicAuth(String username, String password) {
        String auth = username + ":" + (password != null ? password : "");
        return Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Replaces the shared client so that getHttpClient returns it instead of building one. Passing
     * null makes the next getHttpClient call build a new client.
     */
    @VisibleForTesting
    static void setHttpClient(CloseableHttpClient client) {
        httpClient = client;
    }
}
