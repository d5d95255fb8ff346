/*
 * Copies the body and headers of a Camel exchange into a new timestamped folder under the
 * preservation directory. The route's flow is not altered. process does nothing unless
 * preserveBackupFiles is on. It then resolves the root through FilePreservationUtil, creates an
 * intercept_<stamp> subfolder, writes one content file chosen by the body's runtime type and then
 * a headers file. getExtensionFromContentType names the file for stream bodies. Failures after the
 * flag check are logged and swallowed, so the exchange goes on unchanged, except that a stream
 * body is replaced by a re-readable copy.
 */
package com.ericsson.cms.epgmgmt.camel.processor;

import com.ericsson.cms.epgmgmt.util.FilePreservationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;

/**
 * Camel Processor that intercepts HTTP content and preserves it as files
 * without requiring database operations.
 *
 */
public class HttpFilePreservationInterceptor implements Processor {
    private static final Logger LOGGER = LoggerFactory.getLogger(HttpFilePreservationInterceptor.class);
    
    /**
     * Get the working directory path
     * @return The work directory path
     */
    private String getWorkDirPath() {
        // Resolved on every call rather than cached, so process sees whatever directory
        // FilePreservationUtil currently reports; a null or empty result stops process before
        // anything is created.
        return FilePreservationUtil.getPreserveDir();
    }
    

    /**
     * Off by default through both the placeholder default and the initializer, so preservation
     * only happens when preserve.backup.files or setPreserveBackupFiles turns it on.
     */
    @Value("${preserve.backup.files:false}")
    private boolean preserveBackupFiles = false;
    
    /**
     * Process the HTTP exchange and preserve the content as files
     */
    @Override
    public void process(Exchange exchange) throws Exception {
        // Checked outside the try block; when off, the body is left untouched, so a stream body is
        // not buffered or replaced.
        if (!preserveBackupFiles) {
            LOGGER.debug("File preservation is disabled, skipping interception");
            return;
        }

        LOGGER.info("HttpFilePreservationInterceptor processing exchange with file preservation enabled");

        try {
            String workDirPath = getWorkDirPath();
            // A missing directory setting only logs an error and returns; the exchange is not
            // failed.
            if (workDirPath == null || workDirPath.isEmpty()) {
                LOGGER.error("Preservation directory is not configured, cannot intercept HTTP content");
                return;
            }


            // One stamp is shared by the folder and every file name written in this call, so all
            // files from one exchange carry the same stamp.
            String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
            
            // 创建保存目录
            boolean created = FilePreservationUtil.ensurePreservationDirectoryExists();
            // The root must exist before the subfolder is made; otherwise nothing is written for
            // this exchange.
            if (!created) {
                LOGGER.error("Failed to create preservation directory, cannot intercept HTTP content");
                return;
            }
            
            File workDir = new File(workDirPath);
            
            LOGGER.info("Using work directory: {}", workDir.getAbsolutePath());
            
            File interceptDir = new File(workDir, "intercept_" + timestamp);
            
            boolean dirCreated = interceptDir.mkdirs();
            // mkdirs returns false when the folder already exists, for example when two exchanges
            // get the same millisecond stamp, so only a folder that is still absent counts as a
            // failure.
            if (!dirCreated && !interceptDir.exists()) {
                LOGGER.error("Failed to create intercept directory: {}", interceptDir.getAbsolutePath());
                return;
            }
            
            // The folder becomes readable and traversable by all users but writable only by its
            // owner; the boolean results are ignored, so a refused permission change does not stop
            // the capture.
            interceptDir.setReadable(true, false);
            interceptDir.setWritable(true, true);
            interceptDir.setExecutable(true, false);
            
            // 获取消息体
            Object body = exchange.getIn().getBody();
            
            // The branch is picked by the body's runtime type in this order, and any other
            // non-null type falls through to its toString form.
            if (body instanceof InputStream) {
                LOGGER.info("Capturing HTTP content from InputStream");
                InputStream inputStream = (InputStream) body;
                
                // Only stream bodies use Content-Type for the extension, e.g. "application/json;
                // charset=UTF-8" gives http_content_<stamp>.json.
                String contentType = exchange.getIn().getHeader("Content-Type", String.class);
                String extension = getExtensionFromContentType(contentType);
                
                File contentFile = new File(interceptDir, "http_content_" + timestamp + extension);
                
                // The whole stream is held in memory, because it can be read only once but must
                // both be saved and passed on.
                byte[] data = IOUtils.toByteArray(inputStream);
                
                // Put the consumed bytes back as the body so downstream processors still see them,
                // even when writing the preserved copy below fails
                exchange.getIn().setBody(new ByteArrayInputStream(data));
                
                FileUtils.writeByteArrayToFile(contentFile, data);
                
                // Same pattern as the folder: readable by everyone, writable only by the owner.
                contentFile.setReadable(true, false);
                contentFile.setWritable(true, true);
                
                LOGGER.info("Successfully intercepted and preserved HTTP content to: {}", contentFile.getAbsolutePath());
            } 
            else if (body instanceof File) {
                File sourceFile = (File) body;
                LOGGER.info("Capturing HTTP content from File object: {}", sourceFile.getAbsolutePath());
                
                // The source's own name follows the stamp so its origin stays recognisable;
                // copyFile leaves the source in place, so the body still points at it.
                File destinationFile = new File(interceptDir, "http_file_" + timestamp + "_" + sourceFile.getName());
                FileUtils.copyFile(sourceFile, destinationFile);
                
                destinationFile.setReadable(true, false);
                destinationFile.setWritable(true, true);
                
                LOGGER.info("Successfully intercepted and preserved HTTP file to: {}", destinationFile.getAbsolutePath());
            }
            else if (body instanceof byte[]) {
                byte[] data = (byte[]) body;
                LOGGER.info("Capturing HTTP content from byte array of size: {}", data.length);
                
                File contentFile = new File(interceptDir, "http_bytes_" + timestamp + ".dat");
                FileUtils.writeByteArrayToFile(contentFile, data);
                
                contentFile.setReadable(true, false);
                contentFile.setWritable(true, true);
                
                LOGGER.info("Successfully intercepted and preserved HTTP byte data to: {}", contentFile.getAbsolutePath());
            }
            else if (body instanceof String) {
                String content = (String) body;
                LOGGER.info("Capturing HTTP content from String of length: {}", content.length());
                
                File contentFile = new File(interceptDir, "http_string_" + timestamp + ".txt");
                // writeStringToFile is called without a charset here and in the other text
                // branches, so text is encoded with the platform default.
                FileUtils.writeStringToFile(contentFile, content);
                
                contentFile.setReadable(true, false);
                contentFile.setWritable(true, true);
                
                LOGGER.info("Successfully intercepted and preserved HTTP string data to: {}", contentFile.getAbsolutePath());
            }
            else if (body != null) {
                LOGGER.info("Capturing HTTP content from object of type: {}", body.getClass().getName());
                
                File contentFile = new File(interceptDir, "http_object_" + timestamp + ".txt");
                // Only what the body's toString prints is preserved.
                FileUtils.writeStringToFile(contentFile, body.toString());
                
                contentFile.setReadable(true, false);
                contentFile.setWritable(true, true);
                
                LOGGER.info("Successfully intercepted and preserved HTTP object data to: {}", contentFile.getAbsolutePath());
            }
            else {
                // A null body still leads to the headers file below.
                LOGGER.info("No content body found in exchange");
            }
            
            StringBuilder headers = new StringBuilder();
            headers.append("HTTP Headers for exchange intercepted at ").append(new Date()).append("\n");
            headers.append("===========================================================\n");
            
            // Each header becomes a "name: value" line; StringBuilder.append prints a null value
            // as the text null.
            for (String headerName : exchange.getIn().getHeaders().keySet()) {
                Object headerValue = exchange.getIn().getHeader(headerName);
                headers.append(headerName).append(": ").append(headerValue).append("\n");
            }
            
            File headerFile = new File(interceptDir, "http_headers_" + timestamp + ".txt");
            FileUtils.writeStringToFile(headerFile, headers.toString());
            
            headerFile.setReadable(true, false);
            headerFile.setWritable(true, true);
            
            LOGGER.info("Preserved HTTP headers to: {}", headerFile.getAbsolutePath());
            
        } catch (Exception e) {
            // Catching Exception keeps I/O and permission errors out of the route; files already
            // written before the error stay in the folder.
            LOGGER.error("Error in HttpFilePreservationInterceptor: {}", e.getMessage(), e);
        }
    }
    
    /**
     * Determine file extension based on content type
     */
    private String getExtensionFromContentType(String contentType) {
        // A missing header falls back to .dat, the same as an unrecognised type.
        if (contentType == null) {
            return ".dat";
        }
        
        // Matching is by substring on the lower-cased value and the first hit wins: "text/xml"
        // gives .xml, not .txt, and gzip is tested before zip because "application/gzip" also
        // contains "zip".
        contentType = contentType.toLowerCase();
        
        if (contentType.contains("xml")) {
            return ".xml";
        } else if (contentType.contains("json")) {
            return ".json";
        } else if (contentType.contains("html")) {
            return ".html";
        } else if (contentType.contains("text")) {
            return ".txt";
        } else if (contentType.contains("gzip")) {
            return ".gz";
        } else if (contentType.contains("zip")) {
            return ".zip";
        } else if (contentType.contains("octet-stream")) {
            return ".bin";
        }
        
        return ".dat";
    }
    
    /**
     * Setter for preserveBackupFiles property
     */
    public void setPreserveBackupFiles(boolean preserveBackupFiles) {
        // Lets bean configuration override the @Value injection, and logs the resulting mode.
        this.preserveBackupFiles = preserveBackupFiles;
        LOGGER.info("HttpFilePreservationInterceptor - file preservation mode set to: {}", preserveBackupFiles);
    }
    
    /**
     * Getter for preserveBackupFiles property
     */
    public boolean isPreserveBackupFiles() {
        return preserveBackupFiles;
    }
}
