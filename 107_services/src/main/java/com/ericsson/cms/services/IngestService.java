/*
 * Accepts metadata XML over HTTP, saves it to a uniquely named file under a configured directory,
 * and forwards a workflow "create" notification that names that file and a random key to a
 * configured adapter service over SOAP. The public ingestMetadata copies the query arguments into
 * a map, then the private overload saves the file, makes the key, sends the message and answers
 * 202 with the key. Configuration is read from ingest.properties on first use and kept in a static
 * field shared by all instances. Failures while saving or sending become a WebApplicationException
 * carrying a server-error response.
 */
package com.ericsson.cms.services;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

import org.apache.log4j.Logger;

public class IngestService implements IIngestService{

	private static final Logger logger = Logger.getLogger(IngestService.class.getName());
	
	private static Properties configurationInstance;
	    private static final String METADATA_DIR = "metadata.dir";
	    private static final String ADAPTER_SERVICE_URL = "adapter.service.url";
	    private static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		
	    /**
	     * Returns the cached Properties if present; otherwise loads them and caches the result
	     * even when loading failed, so later calls reuse an empty or partial set rather than
	     * retrying.
	     */
	    private static Properties getConfiguration() {
	        if (configurationInstance != null) {
	            return configurationInstance;
	        }

	        Properties properties = new Properties();
	        try {
	            // The path is resolved from the classpath root; if the resource is absent the
	            // stream is null, Properties.load then throws, and the catch below only logs it.
	            InputStream is = IngestService.class.getResourceAsStream("/ingest.properties");
	            try {
	                properties.load(is);
	            } finally {
	                if (is != null)
	                    is.close();
	            }

	            logger.info(METADATA_DIR + "=" + properties.getProperty(METADATA_DIR));
	            logger.info(ADAPTER_SERVICE_URL + "=" + properties.getProperty(ADAPTER_SERVICE_URL));
	        }
	        catch (Exception e) {
	            logger.error("Couldn't initialize IngestMetadata Service configuration.");
	        }

	        configurationInstance = properties;
	        return configurationInstance;
	    }
	    
		@Override
		public Response ingestMetadata(String authorizationHeader, UriInfo ui,
				InputStream xml) {
			// The authorization header is not read here, and providerId and contentClass are
			// passed as null, so files go straight under the base directory.
			Map<String, String> additionalParameters = extractQueryArgs(ui);
	        return ingestMetadata(null, xml, null, additionalParameters);
		}

	    private Map<String, String> extractQueryArgs(UriInfo uriInfo) {
	        Map<String, String> result = new HashMap<String, String>();

	        // Only the first value of a repeated parameter is kept, so "?a=1&a=2" yields a=1.
	        for (String name : uriInfo.getQueryParameters().keySet()) {
	            result.put(name, uriInfo.getQueryParameters().getFirst(name));
	        }

	        return result;
	    }
	    
	    private Response ingestMetadata(String providerId, InputStream metadataInputStream, String contentClass, Map<String, String> additionalParameters) {
	        // The file is written before the message is sent, so a failed send still leaves the
	        // saved file on disk.
	        String metadataFilePath = saveMetadataFile(providerId, metadataInputStream);
	        String asyncKey = generateAsyncKey();

	        sendWPCLMessage(providerId, contentClass, metadataFilePath, additionalParameters, asyncKey);

	        return newMetadataIngestionResponse(asyncKey);
	    }

	    private Response newMetadataIngestionResponse(String asyncKey) {
	        String responseBody = XML_HEADER + "\n" +
	                "<asynckey>" + asyncKey + "</asynckey>";
	        // 202 signals the ingestion continues asynchronously; the body is the XML header plus,
	        // for example, "<asynckey>uuid</asynckey>".
	        return Response.ok(responseBody).status(202).build();
	    }

	    private void sendWPCLMessage(String providerId, String contentClass, String metadataFilePath, Map<String, String> additionalParameters, String asyncKey) {
	        try {
	            IMessage msg = IngestMetadataMessage.build(providerId, contentClass, metadataFilePath, additionalParameters, asyncKey);
	            logger.info("Ingest Metadata request:" + msg.getPayload().getContent());
	            // Both building the message and a missing or malformed adapter URL throw into the
	            // catch below, turning into a server-error response.
	            URL adapterServiceURL = new URL(getConfiguration().getProperty(ADAPTER_SERVICE_URL));
	            SoapClient.sendWFSMessage(adapterServiceURL, msg.getPayload().getContent());
	        } catch (Exception e) {
	            logger.error("Error trying to send an ingest metadata wpcl message", e);
	            throw new WebApplicationException(newErrorResponse(e));
	        }
	    }
	    
	    private Response newErrorResponse(Exception e) {
	        // The entity is the underlying cause when one exists, otherwise the exception itself.
	        return Response.serverError().entity(e.getCause() != null ? e.getCause() : e).build();
	    }

	    private String saveMetadataFile(String providerId, InputStream metadataInputStream) {
	        String filePath = newFilePathForMetadata(providerId);

	        BufferedInputStream in = null;
	        BufferedOutputStream out = null;
	        try {
	            in = new BufferedInputStream(metadataInputStream);
	            out = new BufferedOutputStream(new FileOutputStream(filePath));
	            int c;
	            // Copies one byte at a time; the buffered wrappers keep this from hitting the
	            // streams per byte.
	            while ((c = in.read()) != -1)
	                out.write(c);

	        } catch (IOException e) {
	            logger.error("Error trying to ingest metadata", e);
	            throw new WebApplicationException(newErrorResponse(e));
	        } finally {
	            close(in);
	            close(out);
	        }

	        return filePath;
	    }

	    private void close(InputStream stream) {
	        try {
	            if (stream != null)
	                stream.close();
	        } catch (IOException e) {
	            logger.error("Error trying to ingest metadata", e);
	            throw new WebApplicationException(newErrorResponse(e));
	        }
	    }

	    private void close(OutputStream stream) {
	        try {
	            if (stream != null)
	                stream.close();
	        } catch (IOException e) {
	            logger.error("Error trying to ingest metadata", e);
	            throw new WebApplicationException(newErrorResponse(e));
	        }
	    }

	    private String newFilePathForMetadata(String providerId) {
	        try {
	            String baseMetadataDir = getConfiguration().getProperty(METADATA_DIR);
	            logger.debug("baseMetadataDir=" + baseMetadataDir);
	            // With providerId "p1" and base "/data" the directory is "/data/p1/"; with null it
	            // is "/data/".
	            String dirPath = baseMetadataDir + "/";

	            if (providerId != null)
	                dirPath = baseMetadataDir + "/" + providerId + "/";

	            File dir = new File(dirPath);
	            if (!dir.exists()) {
	                // mkdir creates only the last directory level and its result is ignored, so a
	                // missing base directory surfaces as an IOException from createNewFile.
	                dir.mkdir();
	            }

	            long time = Calendar.getInstance().getTimeInMillis();
	            String filePath = dirPath + "metadata_" + time + ".xml";
	            // createNewFile creates the file only if it does not already exist, so clashes
	            // bump the millisecond stamp: if metadata_1000.xml is taken, metadata_1001.xml is
	            // tried next.
	            while (!new File(filePath).createNewFile()) {
	                filePath = dirPath + "metadata_" + (++time) + ".xml";
	            }

	            return filePath;

	        } catch (IOException e) {
	            e.printStackTrace();
	            logger.error("Error creating file for metadata xml", e);
	            throw new WebApplicationException(newErrorResponse(e));
	        }
	    }

	    private String generateAsyncKey() {
	        return UUID.randomUUID().toString();
	    }

	    /**
	     * Builds the workflow notification carried to the adapter service, keeping fixed parameter
	     * names from being overwritten by client query arguments.
	     */
	    private static class IngestMetadataMessage {

	        private static final String MSG_UID = "HB0101";
	        private static final String PROVIDER_ID_PARAM = "providerId";
	        private static final String CONTENT_CLASS_PARAM = "contentClass";
	        private static final String FILE_PATH_PARAM = "filePath";
	        private static final String ASYNC_KEY_PARAM = "asyncKey";
	        /**
	         * Query arguments with any of these names are dropped, so a client cannot replace
	         * filePath or asyncKey.
	         */
	        private static final String[] ALL_PARAMS = new String[]{PROVIDER_ID_PARAM, CONTENT_CLASS_PARAM, FILE_PATH_PARAM, ASYNC_KEY_PARAM};

	        public static IMessage build(String providerId, String contentClass, String metadataFilePath, Map<String, String> additionalParameters, String asyncKey) throws Exception {
	            WorkflowMessage msg = WorkflowMessageFactory.createControlMessage(MSG_UID);
	            msg.setType(WorkflowMessage.MessageType.notification);

	            msg.setCommand(new WPCLCommand("create"));

	            msg.putValue(FILE_PATH_PARAM, metadataFilePath);
	            msg.putValue(ASYNC_KEY_PARAM, asyncKey);
	            
	            // Added after the fixed values; reserved names are skipped, so the fixed values
	            // stay as set.
	            addAdditionalParameters(msg, additionalParameters);

	            // The converted message's payload content is the text logged and posted by
	            // sendWPCLMessage.
	            return new WPCLConverter().convert(msg);
	        }

	        private static void addAdditionalParameters(WorkflowMessage msg, Map<String, String> additionalParameters) {
	            for (String name : additionalParameters.keySet()) {
	                if (!parameterNameIsReserved(name))
	                    msg.putValue(name, additionalParameters.get(name));
	            }
	        }

	        /**
	         * Matching is exact and case-sensitive, so "FilePath" is not reserved and passes
	         * through.
	         */
	        private static boolean parameterNameIsReserved(String name) {
	            for (String reservedParamName : ALL_PARAMS) {
	                if (reservedParamName.equals(name))
	                    return true;
	            }

	            return false;
	        }
	    }

}
